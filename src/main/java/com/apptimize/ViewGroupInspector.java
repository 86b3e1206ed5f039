package com.apptimize;

import android.view.ViewGroup;
import org.json.JSONObject;

class ViewGroupInspector {
    static JSONObject describe(ViewGroup group) { return null; }
}
