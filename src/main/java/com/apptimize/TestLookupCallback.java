package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Tells the error a code-block test would raise: its name is none of the enrolled experiment's names.
 */
class TestLookupCallback implements Runnable {
    private final TestErrorProvider owner;
    private final AtomicReference<RuntimeException> out;

    TestLookupCallback(TestErrorProvider owner, AtomicReference<RuntimeException> out) {
        this.owner = owner;
        this.out = out;
    }

    public void run() {
        // With no snapshot or no config, every test name gives an error.
        ExperimentSnapshot snapshot = Apptimize.coreHolder.get().requestQueue.getSnapshot();
        Experiment experiment = snapshot == null ? null : snapshot.getConfig();
        if (experiment == null || !experiment.getNames().contains(owner.testName)) {
            // Only recorded, not thrown; for a known name out keeps its earlier value.
            out.set(new IllegalArgumentException(owner.testName));
        }
    }
}
