package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchReleaseTask implements Runnable {
    LatchReleaseTask(SyncSession session, CountDownLatch latch) {
    }
    public void run() {}
}
