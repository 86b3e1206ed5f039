/*
 * Records the live activities and the resumed one, fed by the ActivityStateListener it registers
 * on the host when constructed. Both are held weakly, the set through a WeakHashMap and the
 * resumed activity through a WeakReference, so a collected activity drops out. Every method is
 * synchronized on the monitor.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the live activities and the resumed one, as ActivityStateListener reports them.
 */
class ActivityMonitor {
    final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private WeakReference<Activity> resumed = new WeakReference<>(null);

    ActivityMonitor(LifecycleHost host) {
        host.register(new ActivityStateListener(this));
    }

    synchronized void markResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    synchronized void markPaused(Activity activity) {
        // Clears only when the paused activity is the one recorded, so a late pause from an older
        // activity keeps a newer resumed one.
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    synchronized void trackActivity(Activity activity) {
        activities.add(activity);
    }

    synchronized Activity getResumedActivity() {
        return resumed.get();
    }

    synchronized void onLastActivityRemoved(boolean inactive) {
        resumed = new WeakReference<>(null);
    }

    synchronized boolean isActive() {
        return resumed.get() != null;
    }
}
