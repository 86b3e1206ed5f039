package com.apptimize;

import java.util.List;

class ActivityLifecycleMonitor {
    List<ActivityCallbacks> callbacks;
}
