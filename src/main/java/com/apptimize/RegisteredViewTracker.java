package com.apptimize;

import android.view.View;

class RegisteredViewTracker extends ViewTracker {
    RegisteredViewTracker(View view, ClassValues classValues, Integer index, ViewTrackerManager manager) {
        super(view, classValues, index, manager);
    }
}
