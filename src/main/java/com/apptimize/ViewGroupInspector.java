package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a container for the editor: how many children it holds and whether it clips them.
 */
class ViewGroupInspector {
    private static final String[] keys = {"", ""};

    /**
     * The child count goes under keys[0] and the clipping flag under keys[1], in that order.
     */
    static JSONObject describe(ViewGroup group) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(keys[0], group.getChildCount());
        json.put(keys[1], group.getClipChildren());
        return json;
    }
}
