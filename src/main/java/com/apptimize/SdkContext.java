package com.apptimize;

import java.util.Collections;

/**
 * The core of the event pipeline: SyncSession's worker thread and its guard, the store the events are kept
 * in, the clock, and the queue that uploads them.
 */
public class SdkContext {
    static String LOG_TAG = SdkContext.class.getSimpleName();
    static boolean handlerThreadEnabled;
    /**
     * The queue gets this during field setup, before state and serviceManager are assigned in the
     * constructor.
     */
    final EventUploadQueue uploadQueue = new EventUploadQueue(this);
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
        // One thread object is both worker and environment, so posted tasks and the guard's checks
        // refer to the same thread.
        this.worker = workerThread;
        this.environment = workerThread;
    }

    // Lets the upload queue send through the connector and report what the server took to the session.
    void startUploads(HttpConnector connector, SessionSink session) {
        uploadQueue.start(connector, session);
    }

    public ClockSync timer() {
        return clock;
    }

    public ApptimizeSettings.Reporter diagnostics() {
        return state;
    }

    // Gives a record made inside the SDK its client time.
    void prepare(EventRecord<?,?> record) {
        // Records made inside the SDK carry no extra attributes, only the clock's current time.
        record.prepare(clock.currentTime(), Collections.<String,Object>emptyMap());
    }

    void prepareClockAdjustment(ClockAdjustmentRequest request) {
        prepare(request);
    }

    // The records not yet uploaded: those stored and those still queued.
    int pendingCount() {
        // storage must be set before this is called.
        EventSource source = storage.getDatabase().getEventSource();
        try {
            return source.readCount() + uploadQueue.size();
        } finally {
            // The source is closed even when counting throws.
            source.close();
        }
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

    // One thread, a core thread as SdkSettings has, runs SyncSession's tasks in order; the guard tells
    // whether code runs on it.
    private static class WorkerThread extends SdkSettings.CoreThread implements Worker, ContextEnvironment, Guard {
        @Override
        public SdkContext.Guard threadGuard() {
            return this;
        }

        @Override
        public boolean isAvailable() {
            // False once the executor has been shut down, when the thread takes no more tasks.
            return !executor.isShutdown();
        }

        @Override
        public void check() {
            // Off the thread this logs an error and returns; it does not throw.
            checkThread();
        }
    }
}
