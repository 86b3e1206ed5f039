/*
 * Passes each activity it is run on, together with the JSON data given at construction, to
 * ActivityTracker.handleMessageAndResume along with the handler's tracker.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygActivityCallback extends ActivityCallback {
    final JSONObject wysiwygData;
    final WysiwygCommandHandler handler;

    WysiwygActivityCallback(final WysiwygCommandHandler handler, final JSONObject wysiwygData) {
        this.handler = handler;
        this.wysiwygData = wysiwygData;
    }

    @Override
    public void run(Activity activity) {
        // handler.tracker is read each time run is called, not at construction.
        ActivityTracker.handleMessageAndResume(handler.tracker, activity, wysiwygData);
    }
}
