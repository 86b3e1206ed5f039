package com.apptimize;

import android.widget.AdapterView;

class AdapterWatcher {
    AdapterWatcher(ViewTrackerManager manager, SdkSettings settings) {
    }
    void watch(AdapterView view, AdapterViewTracker tracker) {}
}
