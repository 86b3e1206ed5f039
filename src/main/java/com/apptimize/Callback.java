package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The answer of one event listener to the request queue: done, or failed (which vetoes the request).
 */
class Callback implements EventSession {
    private final CountDownLatch latch;
    private final AtomicBoolean result;

    /**
     * Every answer counts the latch down once. Only onFailure clears result, so one failing
     * listener vetoes the whole request.
     */
    Callback(ExperimentRequestQueue owner, CountDownLatch latch, AtomicBoolean result) {
        this.latch = latch;
        this.result = result;
    }

    public void proceed() {
        latch.countDown();
    }

    public void onSuccess() {
        latch.countDown();
    }

    public void onFailure() {
        result.set(false);
        latch.countDown();
    }
}
