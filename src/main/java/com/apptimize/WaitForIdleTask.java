package com.apptimize;

import java.util.concurrent.CountDownLatch;

class WaitForIdleTask implements Runnable {
    WaitForIdleTask(SyncSession session, CountDownLatch latch) {
    }
    public void run() {}
}
