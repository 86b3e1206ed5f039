package com.apptimize;

import android.view.View;

class BoundViewTracker extends ViewTracker {
    BoundViewTracker(View view, ClassValues classValues, Integer index, ViewTrackerManager manager) {
        super(view, classValues, index, manager);
    }
    void setIndex(Integer index) {}
}
