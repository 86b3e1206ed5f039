/*
 * A ViewTracker for AdapterViews whose children are indexed by adapter position rather than by
 * their slot among the on-screen children. The manager is kept here as well as passed up, because
 * collectChildren uses it to filter and bind each child.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks an AdapterView: its children are indexed by their adapter position, not their place on screen.
 */
class AdapterViewTracker extends ViewTracker {
    private final ViewTrackerManager manager;

    AdapterViewTracker(AdapterView view, ViewNode classValues, Integer index, ViewTrackerManager manager) {
        super(view, classValues, index, manager);
        this.manager = manager;
    }

    @Override
    protected List<ViewListener> collectChildren() {
        List<ViewListener> list = new ArrayList<>();
        View view = getViewRef().get();
        // A cleared reference or a view that is not an AdapterView gives an empty list.
        if (!(view instanceof AdapterView)) {
            return list;
        }
        AdapterView<?> adapterView = (AdapterView<?>) view;
        // Index is first visible position plus slot: with position 10 first on screen, the child
        // at slot 2 gets 12.
        int first = adapterView.getFirstVisiblePosition();
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            View child = adapterView.getChildAt(i);
            // A skipped child takes no index, but the others keep theirs, since each comes from
            // its own slot.
            if (manager.isNotExcludedClass(child)) {
                list.add(manager.bindTracker(child, this, first + i));
            }
        }
        return list;
    }
}
