package com.apptimize;


class ActivityWatcher {
    ActivityWatcher(ActivityLifecycleTracker tracker, Object syntheticAccessTag) {
    }
    void handleActivityResumed() {}
}
