/*
 * Every callback defaults to doing nothing, so an implementer overrides only the events it needs:
 * a lifecycle-start hook, eight per-activity events and untrackActivity.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Receives the activity lifecycle callbacks that ActivityLifecycleDispatcher fans out.
 */
interface ActivityCallbacks {
    default void onLifecycleStart() {}
    default void onActivityCreated(Activity activity) {}
    default void onActivityStarted(Activity activity) {}
    default void onActivityPreResumed(Activity activity) {}
    default void onActivityResumed(Activity activity) {}
    default void onActivityPaused(Activity activity) {}
    default void onActivityStopped(Activity activity) {}
    default void onActivitySaveInstanceState(Activity activity) {}
    default void onActivityDestroyed(Activity activity) {}
    default void untrackActivity(Activity activity) {}
}
