package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging, error reports for the editor, thread dumps, the debug call log and the string decoders. */
@RunWith(RobolectricTestRunner.class)
public class DiagTest {
    /** The editor's end of the WebSocket: keeps what the SDK sends. */
    static class Editor implements WebSocketFactory, WebSocketConnection {
        final List<JSONObject> received = new ArrayList<>();

        /**
         * The factory hands back itself, so every frame the transport sends lands in received.
         */
        public WebSocketConnection create(URI uri, WebSocketCallback callback, List<Pair<String, String>> headers) { return this; }
        public WebSocketCallback getCallback() { return null; }
        public void connect() {}
        public void disconnect() {}
        public void writeFrame(byte[] frame) {}
        /**
         * Each frame must be one JSON object; anything else fails the test through AssertionError.
         */
        public void send(byte[] data) {
            try {
                received.add(new JSONObject(new String(data, StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    // An SDK error is cached until the editor connects and asks for it; later ones go to it at once
    @Test
    public void errorReportsReachTheEditor() throws Exception {
        Editor editor = new Editor();
        LogListener transport = new LogListener("user", editor, new TransportCallback(null, null) {
            String host() { return "ws://editor/"; }
            void onConnected() {}
        }, null);
        try {
            // This error is logged before any connection exists, so it can only be cached.
            Logger.error("DiagTag", "before", new IOException("disk"));
            transport.connect();
            transport.onOpen();
            // Opening alone delivers nothing; cached reports wait for flushCache.
            assertTrue(editor.received.isEmpty());

            ErrorReporter.flushCache();
            // every key is a hidden (empty) string, so each object keeps the last value put: the exception
            JSONObject cached = new JSONObject().put("", new JSONObject().put("", "java.io.IOExceptiondisk"));
            // contains is used because received may hold other messages besides the report.
            assertTrue(editor.received.toString(), editor.received.toString().contains(cached.toString()));

            Logger.warning("DiagTag", "live");
            JSONObject live = editor.received.get(editor.received.size() - 1);
            assertEquals(new JSONObject().put("", new JSONObject().put("", "DiagTag")).toString(), live.toString());
            int count = editor.received.size();
            // Info-level messages are not reports, so the count stays the same.
            Logger.info("DiagTag", "not a report");
            assertEquals(count, editor.received.size());
        } finally {
            // The listener is cleared even on failure, so later tests' logging does not reach this
            // editor.
            ErrorReporter.clearListener();
        }
    }

    /**
     * The wait ends when release opens or the thread is interrupted, and either way the thread
     * finishes.
     */
    static void park(CountDownLatch release) {
        try {
            release.await();
        } catch (InterruptedException e) {
            // ends the thread
        }
    }

    /**
     * A named class gives a stable class name to watch, which a lambda's generated class would
     * not.
     */
    static class Parker implements Runnable {
        final CountDownLatch release;
        Parker(CountDownLatch release) { this.release = release; }
        public void run() { park(release); }
    }

    // The thread dump keeps same-named threads apart and picks out threads running a watched class
    @Test
    public void threadDumpListsRequestedAndWatchedThreads() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Two threads share one name, to check that the dump lists both rather than merging them.
        Thread first = new Thread(() -> park(release), "diag-worker");
        Thread second = new Thread(() -> park(release), "diag-worker");
        Thread watched = new Thread(new Parker(release), "diag-watched");
        List<Thread> threads = Arrays.asList(first, second, watched);
        for (Thread thread : threads) {
            thread.start();
        }
        try {
            for (Thread thread : threads) {
                // Waits until every thread is parked in await, so each one's stack is settled
                // before the dump.
                while (thread.getState() != Thread.State.WAITING) {
                    Thread.sleep(5);
                }
            }
            StringIntPair dump = ThreadDumper.captureStacks(new HashSet<>(Arrays.asList(first.getId(), second.getId())),
                    Collections.singleton(Parker.class.getName()));
            // Three threads: the two requested by id plus the one running the watched class.
            assertEquals(3, dump.requestedCount);
            // The -1 limit keeps trailing empty pieces, so pieces minus one counts the
            // occurrences. For example, "a diag-worker b diag-worker" splits into 3 pieces, giving
            // 2.
            assertEquals(2, dump.requestedStacks.split("diag-worker", -1).length - 1);
            assertTrue(dump.requestedStacks.contains("diag-watched"));
            assertFalse(dump.otherStacks.contains("diag-"));
            assertTrue(dump.otherCount > 0);
        } finally {
            // Releases all three threads even when an assertion fails.
            release.countDown();
        }
    }

    // The call log file is opened once call logging is built in and the option turns it on. The
    // writer's charset name is a hidden (empty) string, so opening the writer fails and no record is written.
    @Test
    public void callLogIsOpenedWhenTurnedOn() throws Exception {
        // The file's directory exists, but the file itself does not yet.
        final File log = new File(Files.createTempDirectory("diag").toFile(), "calls");
        // the log file's name is hidden (empty) too, so the log goes to the files dir's own path
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFilesDir() { return log; }
        };
        // Clears any logger state left by earlier tests.
        EventLogger.shutdown();
        // loggingEnabled is a static flag shared by all tests; it is reset in finally.
        Flags2.loggingEnabled = true;
        try {
            EventLogger.init(null, context, null, null);
            EventLogger.logExperiments("", new ArrayList<ExperimentRecord>());
            // Before enable(), logging creates no file.
            assertFalse(log.exists());

            EventLogger.enable();
            EventLogger.logExperiments("", new ArrayList<ExperimentRecord>());
            assertTrue(log.exists());
            // The file is created, but it stays empty.
            assertEquals(0, log.length());
        } finally {
            EventLogger.shutdown();
            Flags2.loggingEnabled = false;
        }
    }

    // the string tables are hidden (empty); their decoders used to fail on "" and with them the whole class
    @Test
    public void decodersPassEmptyStrings() throws Exception {
        for (String name : new String[] {"SdkState", "StatusLine", "LocalStore", "EllipsizeJsonObject", "KeyedVisitor",
                "VariantResolver", "InstallIdStore", "SyncController", "ParsedLongSupplier", "WebSocketClient",
                "LoggingEventListener", "ServiceManager", "SyncSession", "BooleanVarValue", "EventFactory"}) {
            // Passing true to Class.forName runs the static initializer, so one that throws fails
            // the test with ExceptionInInitializerError.
            Class.forName("com.apptimize." + name, true, getClass().getClassLoader());
        }
    }
}
