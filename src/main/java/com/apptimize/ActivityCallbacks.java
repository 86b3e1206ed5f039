package com.apptimize;

import android.app.Activity;

interface ActivityCallbacks {
    default void onCreated(Activity activity) {}
    default void onStarted(Activity activity) {}
    default void onResumed(Activity activity) {}
    default void onPaused(Activity activity) {}
    default void onStopped(Activity activity) {}
    default void onSaveInstanceState(Activity activity) {}
    default void onDestroyed(Activity activity) {}
    default void onLifecycleStart() {}
    default void onActivityCreated(Activity activity) {}
    default void onActivityStarted(Activity activity) {}
    default void onActivityPreResumed(Activity activity) {}
    default void onActivityResumed(Activity activity) {}
    default void onActivityPaused(Activity activity) {}
    default void onActivityDestroyed(Activity activity) {}
    default void untrackActivity(Activity activity) {}
}
