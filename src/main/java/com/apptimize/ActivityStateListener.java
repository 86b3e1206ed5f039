/*
 * Keeps an ActivityMonitor in step with activity lifecycle callbacks: start and resume track the
 * activity, resume and pause flip its resumed mark, and destroy untracks it. When untracking
 * empties the monitor's set, the monitor is told, with a flag that is true when it is no longer
 * active.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStateListener implements ActivityCallbacks {

    final ActivityMonitor monitor;

    ActivityStateListener(final ActivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        untrackActivity(activity);
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        monitor.markResumed(activity);
        monitor.trackActivity(activity);
    }

    @Override
    public void onActivityPreResumed(final Activity activity) {
        // Pre-resume gets exactly the same handling as resume, so the activity is marked resumed
        // and tracked at whichever of the two callbacks arrives.
        onActivityResumed(activity);
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        monitor.trackActivity(activity);
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        monitor.markPaused(activity);
    }


    @Override
    public void untrackActivity(Activity activity) {

        boolean lastRemoved = false;

        // The check, removal and emptiness test run under the monitor's lock, so no other thread
        // can change the set between them.
        synchronized (monitor) {
            if (!monitor.activities.contains(activity)) {
                return;
            }

            monitor.activities.remove(activity);

            if (monitor.activities.isEmpty()) {
                lastRemoved = true;
            }
        }

        // The last-removed callback runs after the lock is released, so the monitor is not held
        // while it runs.
        if (lastRemoved) {
            monitor.onLastActivityRemoved(!monitor.isActive());
        }
    }
}
