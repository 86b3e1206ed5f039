/*
 * Returns the tracker counter's current count on each get call, so the value is read live at call
 * time.
 */
package com.apptimize;

class EventCountSupplier implements ValueSupplier<Long> {
    final CountTracker countTracker;

    EventCountSupplier(CountTracker countTracker) {
        this.countTracker = countTracker;
    }

    @Override
    public Long get() {
        return countTracker.counter.getCount();
    }
}
