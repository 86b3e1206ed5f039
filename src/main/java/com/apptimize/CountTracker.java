package com.apptimize;

/**
 * Tracks a count that EventCountSupplier reads.
 */
class CountTracker {
    /**
     * The source of the count; it is only read here.
     */
    final CountTracker.Counter counter;

    CountTracker(CountTracker.Counter counter) {
        this.counter = counter;
    }

    static interface Counter {
        long getCount();
    }
}
