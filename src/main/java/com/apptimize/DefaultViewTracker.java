package com.apptimize;

import android.view.View;

class DefaultViewTracker extends ViewTracker {
    DefaultViewTracker(View view, ClassValues classValues, Integer index, ViewTrackerManager manager) {
        super(view, classValues, index, manager);
    }
}
