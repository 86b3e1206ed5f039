package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Hears a fragment being attached to its activity.
 */
class ActivityCreateHook extends HookCallback {
    final LifecycleHookLoader this$0;

    ActivityCreateHook(LifecycleHookLoader loader) {
        this$0 = loader;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        this$0.dispatchActivity(thisObject, (Activity) args[0]);
    }
}
