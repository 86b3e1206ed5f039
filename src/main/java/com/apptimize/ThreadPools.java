package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's shared background pools; their threads are daemons so they never keep the process alive.
 */
class ThreadPools {
    static final ThreadFactory daemons = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            // The default factory keeps its naming and priority; only the daemon flag changes.
            Thread thread = Executors.defaultThreadFactory().newThread(task);
            thread.setDaemon(true);
            return thread;
        }
    };
    /**
     * Threads are made on demand and reused while idle.
     */
    static final ExecutorService executor = Executors.newCachedThreadPool(daemons);
    /**
     * One thread, so scheduled tasks never overlap.
     */
    static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(daemons);
}
