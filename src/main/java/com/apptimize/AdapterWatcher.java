/*
 * Ties an AdapterView's tracker to its adapter, so that each data change or invalidation reindexes
 * the tracker's children.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Re-indexes an AdapterView's tracker whenever its adapter's data changes.
 */
class AdapterWatcher {
    AdapterWatcher(ViewTrackerManager manager, SdkSettings settings) {
    }

    void watch(AdapterView view, final AdapterViewTracker tracker) {
        Adapter adapter = view.getAdapter();
        // A view with no adapter gets no observer, and an adapter set later is not watched by this
        // call.
        if (adapter == null) {
            return;
        }
        // Every call registers a new observer, so watching one view twice reindexes twice per
        // change.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                tracker.reindex();
            }

            @Override
            public void onInvalidated() {
                tracker.reindex();
            }
        });
    }
}
