package com.apptimize;

import java.util.concurrent.CountDownLatch;

/**
 * Holds SyncSession's worker, once the tasks before it have run, until releaseWait() opens the latch.
 */
class WaitForIdleTask implements Runnable {
    private final SyncSession session;
    private final CountDownLatch latch;

    WaitForIdleTask(SyncSession session, CountDownLatch latch) {
        this.session = session;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The handler thread is ensured before blocking, so it exists by the time the latch opens.
        SyncSession.accessEnsureHandlerThread(session);
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the worker, and the task returns without waiting
            // any further.
            Thread.currentThread().interrupt();
        }
    }
}
