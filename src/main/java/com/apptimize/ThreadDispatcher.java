package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on named serial queues: tasks handed to the same queue run one after another on its own thread.
 */
class ThreadDispatcher {
    private static final Map<String, ExecutorService> queues = new HashMap<String, ExecutorService>();

    static void dispatch(String queue, Runnable task) {
        ExecutorService executor;
        // Lookup and creation share one lock, so two callers never make two executors for one
        // queue.
        synchronized (queues) {
            executor = queues.get(queue);
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(ThreadPools.daemons);
                queues.put(queue, executor);
            }
        }
        // Run outside the lock; order holds because each queue has one thread. Queues are never
        // removed.
        executor.execute(task);
    }
}
