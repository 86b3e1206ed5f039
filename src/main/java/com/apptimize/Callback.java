package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class Callback implements EventSession {
    Callback(ExperimentRequestQueue owner, CountDownLatch latch, AtomicBoolean result) {
    }
    public void proceed() {}
    public void onSuccess() {}
    public void onFailure() {}
}
