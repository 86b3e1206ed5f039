/*
 * A Runnable built from an ActivityRunnable whose run has no effect.
 */
package com.apptimize;


class ActivityCleanupTask implements Runnable {
    ActivityCleanupTask(ActivityRunnable owner) {
    }
    public void run() {}
}
