package com.apptimize;

import android.widget.AdapterView;

class AdapterViewTracker extends ViewTracker {
    AdapterViewTracker(AdapterView view, ClassValues classValues, Integer index, ViewTrackerManager manager) {
        super(view, classValues, index, manager);
    }
}
