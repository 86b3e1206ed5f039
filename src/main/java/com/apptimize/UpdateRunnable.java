/*
 * Defers a tracker refresh: running this task calls ActivityTracker.refresh.
 */
package com.apptimize;

class UpdateRunnable extends BaseRunnable {
    final ActivityTracker tracker;

    UpdateRunnable(final ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.refresh();
    }
}
