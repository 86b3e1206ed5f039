/*
 * Forwards every Application activity lifecycle event to the ActivityCallbacks in the monitor's
 * callbacks collection, calling them in that collection's iteration order. The Bundle that
 * onActivityCreated and onActivitySaveInstanceState receive is not passed on. Each handler reads
 * DispatchGuard.state once before its loop, and while that value is nonzero only the first
 * callback is reached. Other classes build instances through the two-argument constructor, because
 * the one-argument constructor is private.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * The collection is read from the monitor at each event, so callbacks added to it later still
     * receive later events.
     */
    final ActivityLifecycleMonitor owner;

    private ActivityLifecycleDispatcher(ActivityLifecycleMonitor monitor) {
        owner = monitor;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The guard is read before the loop, so a change a callback makes during this dispatch
        // does not alter how far this pass goes.
        int flag = DispatchGuard.state;
        for (ActivityCallbacks callback : owner.callbacks) {
            callback.onActivityCreated(activity);
            if (flag != 0) {
                break;
            }
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        int flag = DispatchGuard.state;
        for (ActivityCallbacks callback : owner.callbacks) {
            callback.onActivityStarted(activity);
            if (flag != 0) {
                break;
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        int flag = DispatchGuard.state;
        for (ActivityCallbacks callback : owner.callbacks) {
            callback.onActivityResumed(activity);
            if (flag != 0) {
                break;
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        int flag = DispatchGuard.state;
        for (ActivityCallbacks callback : owner.callbacks) {
            callback.onActivityPaused(activity);
            if (flag != 0) {
                break;
            }
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        int flag = DispatchGuard.state;
        for (ActivityCallbacks callback : owner.callbacks) {
            callback.onActivityStopped(activity);
            if (flag != 0) {
                break;
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        int flag = DispatchGuard.state;
        for (ActivityCallbacks callback : owner.callbacks) {
            callback.onActivitySaveInstanceState(activity);
            if (flag != 0) {
                break;
            }
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int flag = DispatchGuard.state;
        for (ActivityCallbacks callback : owner.callbacks) {
            callback.onActivityDestroyed(activity);
            if (flag != 0) {
                break;
            }
        }

    }

    /**
     * The access argument is never read; it only gives other classes a way to reach the private
     * constructor.
     */
    ActivityLifecycleDispatcher(ActivityLifecycleMonitor monitor, ActivityLifecycleMonitorAccess access) {
        this(monitor);
    }
}
