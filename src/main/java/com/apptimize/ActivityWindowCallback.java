/*
 * Runs the engine's activity handling, taking the engine from the scheduler runnable at each call
 * to run rather than at construction.
 */
package com.apptimize;

import android.app.Activity;

class ActivityWindowCallback extends ActivityCallback {
    final SchedulerRunnable runnable;

    ActivityWindowCallback(SchedulerRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run(Activity activity) {
        runnable.engine.handleActivity(activity);
    }
}
