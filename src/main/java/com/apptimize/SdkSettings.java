package com.apptimize;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Settings shared by the SDK's parts: the core thread that guards their state, delayed writers on that
 * thread, storage and loading options, flags and the session number.
 */
public class SdkSettings {
    static final String TAG = SdkSettings.class.getSimpleName();

    private final CoreThread coreThread = new CoreThread();
    /**
     * Synchronized wrappers, as flags may be added from any thread; iterating one still needs a
     * lock on the set.
     */
    private final Set<SdkFlag> flags = Collections.synchronizedSet(EnumSet.noneOf(SdkFlag.class));
    private final Set<UsageFlag> usageFlags = Collections.synchronizedSet(EnumSet.noneOf(UsageFlag.class));
    private final boolean storageEnabled;
    private final boolean loadingAllowed;
    private final boolean storeAll;
    private final int sessionNumber;

    SdkSettings() {
        // Storage on, loading allowed, store-all off, session number 1.
        this(true, true, false, 1);
    }

    SdkSettings(boolean storageEnabled, boolean loadingAllowed, boolean storeAll, int sessionNumber) {
        this.storageEnabled = storageEnabled;
        this.loadingAllowed = loadingAllowed;
        this.storeAll = storeAll;
        this.sessionNumber = sessionNumber;
    }

    public SdkSettings.ThreadGuard getThreadGuard() { return coreThread; }

    public SdkSettings.TaskFactory getTaskFactory() { return coreThread; }

    public SdkSettings.StorageOptions getStorageOptions() { return () -> storageEnabled; }

    public SdkSettings.EventBus getEventBus() {
        // Posting only logs at debug level; no listener is told.
        return (type, event) -> Logger.debug(TAG, type + " " + event);
    }

    public Set<SdkFlag> getFlags() { return flags; }

    public SdkSettings.RuntimeState getRuntimeState() { return () -> sessionNumber; }

    public SdkSettings.Options getOptions() {
        return new Options() {
            public boolean isLoadingAllowed() { return loadingAllowed; }
            public boolean isStoreAllEnabled() { return storeAll; }
        };
    }

    /**
     * usageFlags is reached only through this, so flags are only ever added, never removed or read
     * back.
     */
    public SdkSettings.UsageFlags getUsageFlags() { return usageFlags::add; }

    /** Guards state that only the SDK's core thread may touch, and runs work on that thread. */
    public static interface ThreadGuard {
        void checkThread() ;
        boolean isOnThread() ;
        void post(Runnable task) ;
    }
    public static interface TaskFactory {
        EventWriter create(Runnable task) ;
    }
    public static interface StorageOptions {
        boolean isEnabled() ;
    }
    public static interface EventBus {
        void post(EventType type, Object event) ;
    }
    public static interface RuntimeState {
        int getSessionNumber() ;
    }
    public static interface Options {
        boolean isLoadingAllowed() ;
        boolean isStoreAllEnabled() ;
    }
    public static interface UsageFlags {
        void record(UsageFlag flag) ;
    }

    /** The core thread: one daemon thread that runs posted and delayed tasks in order. */
    static class CoreThread implements ThreadGuard, TaskFactory, ThreadFactory {
        private volatile Thread thread;
        /**
         * One thread, so tasks run one at a time, in the order submitted or due.
         */
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(this);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            // Daemon, so the core thread never keeps the process from exiting.
            t.setDaemon(true);
            // Remembered for isOnThread; the executor makes a new thread here only if the current
            // one dies.
            thread = t;
            return t;
        }

        @Override
        public boolean isOnThread() { return Thread.currentThread() == thread; }

        @Override
        public void checkThread() {
            if (!isOnThread()) {
                // Logs the misuse with a stack trace but does not throw; the caller goes on.
                Logger.error(TAG, Thread.currentThread().getName(), new IllegalStateException());
            }
        }

        @Override
        public void post(Runnable task) { executor.execute(task); }

        @Override
        public EventWriter create(final Runnable task) {
            return new EventWriter() {
                private ScheduledFuture<?> pending;

                // runs the task once after the delay; a call while one is pending keeps the pending one
                @Override
                public synchronized void schedule(long delayMs) {
                    // A finished or cancelled run lets a new one in, e.g. schedule(500) then
                    // schedule(100) runs once, 500 ms after the first call.
                    if (pending == null || pending.isDone()) {
                        pending = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
                    }
                }

                // drops the pending run, if any, and runs the task after the delay from now
                @Override
                public synchronized void reschedule(long delayMs) {
                    if (pending != null) {
                        // false: a run already going is not interrupted.
                        pending.cancel(false);
                    }
                    // Each call pushes the run back, e.g. calls every 100 ms with a 500 ms delay
                    // run the task only after they stop.
                    pending = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
                }
            };
        }
    }
}
