package com.apptimize;

import android.app.Activity;

class ActivityWindowCallback extends ActivityCallback {
    final SchedulerRunnable runnable;

    ActivityWindowCallback(SchedulerRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run(Activity activity) {
        Engine.access$000(runnable.engine, activity);
    }
}
