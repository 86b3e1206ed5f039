package com.apptimize;

import android.view.View;

/**
 * Tracks a plain view or container: its children are indexed by their position in the parent.
 */
class DefaultViewTracker extends ViewTracker {
    DefaultViewTracker(View view, ViewNode classValues, Integer index, ViewTrackerManager manager) {
        // Adds nothing to ViewTracker; all the tracking is the base class's.
        super(view, classValues, index, manager);
    }
}
