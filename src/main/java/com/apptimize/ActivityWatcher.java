package com.apptimize;

import android.app.Activity;

/**
 * Hands the activity starts and stops to its ActivityLifecycleTracker, and completes the tracker's
 * background transition when the delayed task fires.
 */
class ActivityWatcher implements ActivityCallbacks {
    final ActivityLifecycleTracker tracker;

    ActivityWatcher(ActivityLifecycleTracker tracker, Object syntheticAccessTag) {
        this.tracker = tracker;
    }

    /**
     * Starts go straight to the tracker; stops through its static helper.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityLifecycleTracker.notifyActivityStopped(tracker, activity);
    }

    /**
     * Called when the delayed task fires.
     */
    void handleActivityResumed() {
        tracker.completeBackgroundTransition();
    }
}
