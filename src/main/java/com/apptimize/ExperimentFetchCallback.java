package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class ExperimentFetchCallback implements Runnable {
    ExperimentFetchCallback(ExperimentSnapshotProvider owner, AtomicReference<Map<Long,Map<String,Object>>> out) {
    }
    public void run() {}
}
