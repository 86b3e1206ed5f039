package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every test here gets StartApp as its application, so the empty-name lookups below resolve in all
 * of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartServiceTest.StartApp.class)
public class StartServiceTest {
    /**
     * The code's hidden names are empty: it asks for the activity manager under an empty service name,
     * which this app serves, and for its database under an empty name, which Android refuses and this
     * app gives a file.
     */
    public static class StartApp extends Application {
        @Override
        public Object getSystemService(String name) {
            return super.getSystemService(name.isEmpty() ? Context.ACTIVITY_SERVICE : name);
        }

        @Override
        public File getDatabasePath(String name) {
            return name.isEmpty() ? new File(getCacheDir(), getPackageName()) : super.getDatabasePath(name);
        }
    }

    /**
     * Synchronized because the reporter is shared by the test's threads and the managers' threads.
     */
    static final List<Enum<?>> reports = Collections.synchronizedList(new ArrayList<>());
    static final ApptimizeSettings.Reporter REPORTER = new ApptimizeSettings.Reporter() {
        // Both overloads keep only the type, so tests compare types and never see the error.
        public void report(Enum<?> type, Throwable error) { reports.add(type); }
        public void report(Enum<?> type) { reports.add(type); }
    };

    final Application app = RuntimeEnvironment.getApplication();

    /** Makes the test run as the given process of the app. */
    static void runAs(Application app, String processName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = processName;
        // The list holds a single entry for this pid, so the process name the code reads is
        // exactly processName.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    @After
    public void tearDown() {
        // Both are static and outlive the test, so they are reset here or the next test would
        // start with this one's service-side state.
        ServiceMessengerHandler.active = false;
        Apptimize.serviceManager = null;
        reports.clear();
    }

    // A record in the app's process goes through the bound service's Messenger to the named
    // service in the service's process; pause, shutdown and resume reach the dispatcher.
    @Test
    public void recordsReachTheServiceProcessThroughItsBinder() throws Exception {
        runAs(app, app.getPackageName() + ":apptimize");
        ServiceManager inService = new ServiceManager(REPORTER);
        // Two counts: the record sent before shutdown and the one held while shut down must both
        // reach "a".
        CountDownLatch updates = new CountDownLatch(2);
        inService.registerService("a", () -> updates::countDown);
        inService.start(app);
        // Set before the service is built, since the records are expected to end at this manager's
        // "a".
        Apptimize.serviceManager = inService;
        ApptimizeService service = Robolectric.setupService(ApptimizeService.class);
        IBinder binder = service.onBind(new Intent(app, ApptimizeService.class));

        ServiceMessengerHandler.active = false; // the app's process is another process
        runAs(app, app.getPackageName());
        // Binding to ApptimizeService from the app's process is answered with the service's own
        // binder, so messages cross into it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class), binder);
        ServiceManager inApp = new ServiceManager(REPORTER);
        AtomicInteger flushes = new AtomicInteger();
        inApp.start(app);
        inApp.register(flushes::incrementAndGet);
        inApp.recordWithSupplier("a", "u", () -> 1L, null);
        // Idling delivers the bind callback and the queued message on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        inApp.pause();
        // pause() flushed through the registered listener exactly once.
        assertEquals(1, flushes.get());

        inApp.shutdown();
        // shutdown() released its one binding.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        inApp.recordWithSupplier("a", "u", () -> 2L, null);
        // While shut down the record is held locally; resume() rebinds and sends it, bringing the
        // count back to 0.
        assertEquals(1, inApp.getCount());
        inApp.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(updates.await(5, TimeUnit.SECONDS));
        assertEquals(0, inApp.getCount());
        assertTrue(reports.isEmpty());
    }

    // The process lock lets one guarded task run at a time; without the thread lock a second thread's
    // file lock throws.
    @Test
    public void guardedWorkRunsOneAtATime() throws Exception {
        runAs(app, app.getPackageName());
        ServiceManager manager = new ServiceManager(REPORTER);
        manager.start(app);
        AtomicInteger inside = new AtomicInteger();
        AtomicInteger overlaps = new AtomicInteger();
        AtomicInteger runs = new AtomicInteger();
        // inside counts tasks running right now, so a value above 1 means two overlapped; the 20
        // ms sleep keeps each task inside long enough for an overlap to show.
        GuardedTask task = () -> {
            if (inside.incrementAndGet() > 1) {
                overlaps.incrementAndGet();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            inside.decrementAndGet();
            runs.incrementAndGet();
        };
        List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Thread thread = new Thread(() -> manager.runSafely(task));
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // All four ran, so none was skipped while waiting for the lock.
        assertEquals(4, runs.get());
        assertEquals(0, overlaps.get());
        assertTrue(reports.isEmpty());
    }

    // Guarded work from another thread moves to the manager's thread; guarded work started there runs
    // at once, inside the running task.
    @Test
    public void guardedWorkMovesToTheManagersThread() throws Exception {
        runAs(app, app.getPackageName());
        ServiceManager manager = new ServiceManager(REPORTER);
        manager.start(app);
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        // The first step compares with this test thread; "manager" shows the task did not run
        // where it was called.
        Thread caller = Thread.currentThread();
        manager.runGuarded(() -> {
            steps.add(Thread.currentThread() == caller ? "caller" : "manager");
            manager.runGuarded(() -> steps.add("inner"));
            steps.add("end");
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Had the inner task been queued instead of run at once, "end" would come before "inner".
        assertEquals(List.of("manager", "inner", "end"), steps);
    }

    // A lock file that cannot be opened is reported and the task skipped; the lock stays usable.
    @Test
    public void lockFailureIsReported() {
        runAs(app, app.getPackageName());
        ServiceManager manager = new ServiceManager(REPORTER);
        manager.start(app);
        File lockFile = new File(app.getNoBackupFilesDir(), app.getPackageName());
        // A directory at the lock file's path cannot be opened as a file; mkdirs returning true
        // also shows nothing was there before.
        assertTrue(lockFile.mkdirs());
        AtomicInteger runs = new AtomicInteger();
        manager.runSafely(runs::incrementAndGet);
        // Exactly one IO_ERROR, and the first task did not run.
        assertEquals(List.of(EventType2.IO_ERROR), reports);
        assertTrue(lockFile.delete());
        manager.runSafely(runs::incrementAndGet);
        // Only the second call ran.
        assertEquals(1, runs.get());
        assertFalse(lockFile.isDirectory());
    }
}
