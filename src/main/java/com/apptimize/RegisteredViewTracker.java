package com.apptimize;

import android.view.View;

/**
 * Tracks a view whose class has its own bindings (see ViewRegistry).
 */
class RegisteredViewTracker extends ViewTracker {
    /**
     * Adds no behavior of its own; the type alone marks views with class bindings.
     */
    RegisteredViewTracker(View view, ViewNode classValues, Integer index, ViewTrackerManager manager) {
        super(view, classValues, index, manager);
    }
}
