package com.apptimize;

import android.view.View;
import android.widget.RatingBar;

/**
 * Registers the bindings of the view classes that have their own (RatingBar) the first time such a view is seen.
 */
class ViewRegistry {
    final ViewTrackerManager manager;
    private boolean ratingBarRegistered;

    ViewRegistry(ViewTrackerManager manager, ClassLoader classLoader, SdkSettings settings) {
        this.manager = manager;
    }

    /**
     * The flag is checked and set under this object's lock, so RatingBar bindings are registered
     * at most once per ViewRegistry.
     */
    synchronized void inspect(View view) {
        if (view instanceof RatingBar && !ratingBarRegistered) {
            ratingBarRegistered = true;
            RatingBarBindings.registerBindings(manager.getBindingRegistry());
        }
    }

    /**
     * This static check ignores whether registration has happened yet.
     */
    static boolean handles(View view) {
        return view instanceof RatingBar;
    }
}
