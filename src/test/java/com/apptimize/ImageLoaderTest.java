/*
 * Tests how ImageLoader gets images named by enrolled experiment actions. It works out which URIs
 * an action yields, downloads them from a stub server, saves them to and reads them from the disk
 * cache, decodes them into drawableCache, and resolves the waiting EventSession requests with
 * success or failure. The helpers build an enrollment whose single ExperimentRecord holds the
 * given actions, and actions with fixed type, key and value. The private pendingUris set and the
 * disk cache's mLatches map are reached by reflection so a test can drive or watch those steps.
 * loader() runs work inline on the test thread, while the last test uses a real executor and polls
 * against a deadline.
 */
package com.apptimize;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;

import stub.SdkServer;

// Images that enrolled changes name: download, disk cache, cleanup, request callbacks.
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    // a 1x1 24-bit BMP; every byte is below 0x80, so the stub server's text documents carry it unchanged
    static final String BMP;
    static {
        char[] c = new char[58];
        c[0] = 'B'; c[1] = 'M'; c[2] = 58; c[10] = 54; c[14] = 40; c[18] = 1; c[22] = 1; c[26] = 1; c[28] = 24; c[34] = 4;
        c[55] = 0x7f;
        // Each char becomes one UTF-16 unit, and since all are below 0x80, getBytes(UTF_8) later
        // yields exactly one byte per char.
        BMP = new String(c);
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the loaders of one test, so a second loader sees what the first saved.
     */
    private final ApptimizeSettings settings = new ApptimizeSettings(app, "key", null);
    private SdkServer server;

    /**
     * Records callbacks in the order they arrive, so a test can check both which outcome came and
     * when.
     */
    static class Outcome implements EventSession {
        final List<String> calls = new ArrayList<>();
        public void proceed() { calls.add("proceed"); }
        public void onSuccess() { calls.add("success"); }
        public void onFailure() { calls.add("failure"); }
    }

    static ActionResult action(String type, String key, Object value) {
        return new ActionResult(null) {
            public String getType() { return type; }
            public String getKey() { return key; }
            public Object getValue() { return value; }
        };
    }

    /**
     * Wraps all the given actions in one record. List.of refuses null elements, so a null action
     * throws here.
     */
    static ContextSource enrolled(ApiObject... actions) {
        ExperimentRecord record = new ExperimentRecord();
        record.results = List.of(actions);
        return new ContextSource() {
            public int getPriority() { return 0; }
            public List<ExperimentRecord> getExperimentRecords() { return List.of(record); }
            public boolean matches(ConfigValueVisitor node) { return false; }
            public List<NodeFilter> getChildren() { return List.of(); }
        };
    }

    /**
     * Clears the static lastCheck first. InlineExecutorService runs each submitted task on the
     * caller, so downloads and decoding are done when the calling method returns.
     */
    private ImageLoader loader() {
        NetworkChecker.lastCheck = null;
        return new ImageLoader(app, new InlineExecutorService(), new NetworkChecker(app, null, settings), settings);
    }

    /**
     * getDeclaredField looks only at fields declared on type itself, not on its superclasses.
     */
    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @SuppressWarnings("unchecked")
    private static Set<URI> pending(ImageLoader loader) throws Exception {
        // Returns the loader's own set, so adding to it changes what the loader treats as pending.
        return (Set<URI>) field(ImageLoader.class, "pendingUris", loader);
    }

    @Before
    public void start() throws Exception {
        server = new SdkServer();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void changedImagesAreDownloadedOnceCachedAndCleanedUp() throws Exception {
        server.serve("/a.bmp", BMP);
        // A server that is started and then closed leaves a URL nothing answers, so fetching bad
        // fails.
        SdkServer gone = new SdkServer();
        URI bad = URI.create(gone.url() + "/b.bmp");
        gone.close();
        URI good = URI.create(server.url() + "/a.bmp");
        URI old = URI.create(server.url() + "/old.bmp");
        ContextSource changes = enrolled(action("", "", bad.toString()), action("", "", good.toString()));
        ImageLoader loader = loader();
        // A file that is not among the enrolled URIs; cleanup is expected to delete it (checked
        // below).
        loader.downloader.saveToDisk(old, BMP.getBytes(UTF_8)); // left by an earlier run

        // Under the SDK's own scheme names enqueue marks each URI pending and hands it to the downloader;
        // the hidden (empty) names route none there, so the test does both.
        pending(loader).addAll(List.of(bad, good));
        Outcome first = new Outcome();
        // Both URIs are pending, so the first request waits.
        loader.onEvent(EventType.ACTIVATE, changes, null, first);
        // bad fails, but first is not called yet because good is still pending.
        loader.downloader.fetch(bad);
        // a request made after the failure, waiting for the image still pending
        Outcome second = new Outcome();
        loader.onEvent(EventType.ACTIVATE, enrolled(action("", "", good.toString())), null, second);
        assertEquals(List.of(), first.calls);
        // Fetching good settles everything: first fails because one of its images failed, and
        // second succeeds because it needs only good.
        loader.downloader.fetch(good);

        assertEquals(List.of("failure"), first.calls);
        assertEquals(List.of("success"), second.calls);
        assertNotNull(loader.drawableCache.get(good));
        assertFalse(loader.drawableCache.containsKey(bad));
        assertTrue(loader.downloader.contains(good));
        assertFalse(loader.downloader.contains(old));

        // a data payload is decoded without a download
        String payload = Base64.getEncoder().encodeToString(BMP.getBytes(UTF_8));
        // The Base64 text itself becomes the cache key, as a URI.
        loader.onDownloaded(new JSONObject().put("", payload));
        assertNotNull(loader.drawableCache.get(URI.create(payload)));

        // next start: the image comes from the disk cache, the server is not asked again
        ImageLoader next = loader();
        next.onEvent(EventType.IMMEDIATE, changes, null, new Outcome());
        assertNotNull(next.drawableCache.get(good));
        // The full set still includes bad, which never loaded, so it is not loaded.
        assertFalse(next.isLoaded(changes.getExperimentRecords()));
        assertTrue(next.isLoaded(enrolled(action("", "", good.toString())).getExperimentRecords()));
        // One GET over the whole test: the second loader needed no request.
        assertEquals(List.of("GET /a.bmp 200"), server.requests());
    }

    @Test
    public void imageUrisComeFromTheValueOrFromTheObjectUnderTheKey() throws Exception {
        ImageLoader loader = loader();
        // The stub scheme is never fetched; each image is already saved to disk.
        URI one = URI.create("stub://h/1"), two = URI.create("stub://h/2"), three = URI.create("stub://h/3");
        for (URI uri : List.of(one, two, three)) {
            loader.downloader.saveToDisk(uri, BMP.getBytes(UTF_8));
        }
        ApiObject notAnAction = new ApiObject(null) {
            public void writeFields(JSONObject json) {}
        };
        // Expected: one from the value, two from the JSON object under key k, and nothing from the
        // non-action or from the action of type text.
        ContextSource changes = enrolled(notAnAction, action("", "", one.toString()),
                action("", "k", new JSONObject().put("k", two.toString())), action("text", "", three.toString()));

        loader.onEvent(EventType.IMMEDIATE, changes, null, new Outcome());
        assertEquals(Set.of(one, two), loader.drawableCache.keySet());
    }

    // A process that may not load waits for the one that does: it asks for the URL, then reads the cache
    // once the loading process releases the URI.
    @Test
    public void withoutLoadingTheDownloadWaitsForTheReleaseThenReadsTheCache() throws Exception {
        // A real thread, so the fetch can block waiting without stalling the test.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ImageLoader loader = new ImageLoader(app, executor, new NetworkChecker(app, null, settings),
                new SdkSettings(true, false, false, 1));
        URI uri = URI.create(server.url() + "/a.bmp");
        loader.downloader.fetch(uri);
        // The fetch registers a latch for its URI here when it starts waiting; the test polls
        // until it appears.
        Map<?, ?> latches = (Map<?, ?>) field(UriLatchRegistry.class, "mLatches", loader.diskCache);
        // A single 10-second deadline covers all the polling loops below.
        long deadline = System.currentTimeMillis() + 10000;
        while (!latches.containsKey(uri) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertFalse(loader.drawableCache.containsKey(uri));

        // The file must be on disk before release, because the released waiter reads the cache.
        loader.downloader.saveToDisk(uri, BMP.getBytes(UTF_8));
        loader.diskCache.release(uri);
        while (!loader.drawableCache.containsKey(uri) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertNotNull(loader.drawableCache.get(uri));

        // a URI released before anyone waits is read at once
        URI done = URI.create(server.url() + "/done.bmp");
        loader.downloader.saveToDisk(done, BMP.getBytes(UTF_8));
        loader.diskCache.release(done);
        loader.downloader.fetch(done);
        while (!loader.drawableCache.containsKey(done) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        executor.shutdown();
        assertNotNull(loader.drawableCache.get(done));
        // Both images came from the disk cache, so the server saw no request.
        assertEquals(List.of(), server.requests());

        // a waiting thread that is interrupted stops waiting and keeps its interrupt
        boolean[] interrupted = new boolean[1];
        Thread waiter = new Thread(() -> {
            loader.diskCache.waitFor(URI.create(server.url() + "/never.bmp"));
            interrupted[0] = Thread.currentThread().isInterrupted();
        });
        waiter.start();
        waiter.interrupt();
        // If the thread is still alive after 5 seconds, waitFor did not return on the interrupt.
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertTrue(interrupted[0]);
    }
}
