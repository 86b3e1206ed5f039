package com.apptimize;

/**
 * Applies the refreshed change list once it is saved.
 */
class ListRefreshCallback implements Runnable {
    private final ListRefreshTask task;

    ListRefreshCallback(ListRefreshTask task) {
        this.task = task;
    }

    public void run() {
        // The task's tracker is read when this runs, not when it is built.
        task.tracker.refresh();
    }
}
