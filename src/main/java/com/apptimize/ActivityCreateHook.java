/*
 * Hook handler that passes the hooked call's receiver and its first argument to the loader's
 * dispatchActivity.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Hears a fragment being attached to its activity.
 */
class ActivityCreateHook extends HookCallback {
    final LifecycleHookLoader loader;

    ActivityCreateHook(LifecycleHookLoader loader) {
        this.loader = loader;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        // args[0] must be an Activity, or the cast throws ClassCastException.
        loader.dispatchActivity(thisObject, (Activity) args[0]);
    }
}
