package com.apptimize;

import android.app.Activity;
import java.util.Set;

class ActivityMonitor {
    Set<Activity> activities;
    void markResumed(Activity activity) {}
    void markPaused(Activity activity) {}
    void trackActivity(Activity activity) {}
    void onLastActivityRemoved(boolean inactive) {}
    boolean isActive() { return false; }
}
