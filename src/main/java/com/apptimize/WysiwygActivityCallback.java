package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygActivityCallback extends ActivityCallback {
    final JSONObject wysiwygData;
    final WysiwygCommandHandler outer;

    WysiwygActivityCallback(final WysiwygCommandHandler outer, final JSONObject wysiwygData) {
        this.outer = outer;
        this.wysiwygData = wysiwygData;
    }

    @Override
    public void run(Activity act) {
        ActivityTracker.access$3700(outer.this$0, act, wysiwygData);
    }
}
