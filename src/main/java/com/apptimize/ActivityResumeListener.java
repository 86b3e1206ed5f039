/*
 * On each callback, points the tracker's current id at the activity and applies state to its root
 * view. Method-hook recording is stopped when the tracker already holds state for the activity,
 * and started otherwise.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeListener extends ActivityCallback {

    final ActivityTracker tracker;

    ActivityResumeListener(final ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run(final Activity activity) {
        if (tracker.hasState(activity)) {
            MethodHookManager.stopRecording();
            tracker.current.set(tracker.stateFor(activity).getId());
            tracker.applyState(tracker.stateFor(activity), ViewUtils.getActivityRoot(activity));
            return;
        }

        MethodHookManager.startRecording();
        tracker.current.set(tracker.idFor(activity));
        tracker.applyState(null, ViewUtils.getActivityRoot(activity));
    }

}
