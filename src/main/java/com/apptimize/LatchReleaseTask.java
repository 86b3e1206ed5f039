/*
 * A Runnable that counts its latch down once per run, so a thread waiting on that latch can go on.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchReleaseTask implements Runnable {
    private final CountDownLatch latch;

    LatchReleaseTask(SyncSession session, CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
