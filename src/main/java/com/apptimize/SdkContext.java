package com.apptimize;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The core of the event pipeline: SyncSession's worker thread and its guard, the store the events are kept
 * in, the clock, and the queue that uploads them.
 */
public class SdkContext {
    static String LOG_TAG = SdkContext.class.getSimpleName();
    static boolean handlerThreadEnabled;
    SdkContext.UploadQueue uploadQueue;
    SdkContext.Worker worker;
    SdkContext.ContextEnvironment environment;
    // Set by whoever opens the store, before the SyncSession is made.
    EventStore storage;
    Object timeSource;
    final ServiceManager serviceManager;

    private final ContextState state;
    private final ClockSync clock = new ClockSync();
    private final WorkerThread workerThread = new WorkerThread();

    public SdkContext(ContextState state, ContextDefaults defaults, ServiceManager serviceManager) {
        this.state = state;
        this.serviceManager = serviceManager;
        this.worker = workerThread;
        this.environment = workerThread;
        this.uploadQueue = new EventUploadQueue(this);
    }

    // Lets the upload queue send through the connector and report what the server took to the session.
    void startUploads(HttpConnector connector, SessionSink session) {
        ((EventUploadQueue) uploadQueue).start(connector, session);
    }

    public ClockSync timer() {
        return clock;
    }

    public ApptimizeSettings.Reporter diagnostics() {
        return state;
    }

    // Gives a record made inside the SDK its client time.
    void prepare(EventRecord<?,?> record) {
        record.prepare(clock.currentTime(), Collections.<String,Object>emptyMap());
    }

    void prepareClockAdjustment(ClockAdjustmentRequest request) {
        prepare(request);
    }

    // The records not yet uploaded: those stored and those still queued.
    int pendingCount() {
        EventSource source = storage.getDatabase().getEventSource();
        try {
            return source.readCount() + uploadQueue.size();
        } finally {
            source.close();
        }
    }

    public static interface UploadQueue {
        void shutdown();

        void scheduleUpload();

        void add(StoredEvent record);

        int size();

        void merge(BatchSource source);

        void finishMerge();
    }

    public static interface Worker {
        void post(Runnable task);
    }

    public static interface Guard {
        boolean isAvailable();

        void check();
    }

    public static interface ContextEnvironment {
        SdkContext.Guard threadGuard();
    }

    // One thread runs SyncSession's tasks in order; the guard tells whether code runs on it.
    private static class WorkerThread implements Worker, ContextEnvironment, Guard, ThreadFactory {
        private volatile Thread thread;
        private final ExecutorService executor = Executors.newSingleThreadExecutor(this);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, LOG_TAG);
            t.setDaemon(true);
            thread = t;
            return t;
        }

        @Override
        public void post(Runnable task) {
            executor.execute(task);
        }

        @Override
        public SdkContext.Guard threadGuard() {
            return this;
        }

        @Override
        public boolean isAvailable() {
            return !executor.isShutdown();
        }

        @Override
        public void check() {
            if (Thread.currentThread() != thread) {
                Logger.error(LOG_TAG, Thread.currentThread().getName(), new IllegalStateException());
            }
        }
    }
}
