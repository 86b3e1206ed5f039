package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements ActivityCallbacks, Runnable {
    final ActivityWatcher owner;

    ActivityLifecycleListener(ActivityWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onLifecycleStart() {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.handleActivityResumed();
    }

    // the tracker's writer runs this once the grace period after the last stop has passed
    @Override
    public void run() {
        owner.handleActivityResumed();
    }
}
