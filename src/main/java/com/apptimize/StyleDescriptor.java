package com.apptimize;

import android.view.View;

/**
 * The style values of a view for the editor: its opacity and visibility.
 */
class StyleDescriptor extends org.json.JSONObject {
    private static final String[] keys = {"", ""};

    StyleDescriptor(ViewTracker tracker, View view) {
        try {
            // Alpha is put as a double; visibility as the view's int constant.
            put(keys[0], (double) view.getAlpha());
            put(keys[1], view.getVisibility());
        } catch (org.json.JSONException e) {
            // A failed put is logged; the object keeps whatever keys were already set.
            Logger.error(ViewTracker.tag, keys[0], e);
        }
    }
}
