package com.apptimize;

import android.view.View;

/**
 * Tracks a recycled view (an AdapterView's child): its index follows the item it is bound to.
 */
class BoundViewTracker extends ViewTracker {
    private Integer boundIndex;

    BoundViewTracker(View view, ViewNode classValues, Integer index, ViewTrackerManager manager) {
        super(view, classValues, null, manager);
        this.boundIndex = index;
    }

    void setIndex(Integer index) {
        boundIndex = index;
        // Each new index refreshes the tracker right away.
        update();
    }

    @Override
    protected Condition2 createNode(View view) {
        // The node carries the bound index, which may be null.
        return ((PathFactory.Step) super.createNode(view)).withIndex(boundIndex);
    }
}
