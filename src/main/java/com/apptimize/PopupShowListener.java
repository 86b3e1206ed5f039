/*
 * On each activity callback, adds its stored popup wrapper to the tracker's popup collection and
 * then refreshes the tracker; the activity argument is not read.
 */
package com.apptimize;

import android.app.Activity;

class PopupShowListener extends ActivityCallback {

    final ActivityTracker tracker;

    final EqualityWrapper popup;

    PopupShowListener(final ActivityTracker tracker, final EqualityWrapper popup) {
        this.tracker = tracker;
        this.popup = popup;
    }

    @Override
    public void run(final Activity activity) {
        tracker.popups.track(popup);
        tracker.refresh();
    }
}
