package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements ActivityCallbacks {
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
}
