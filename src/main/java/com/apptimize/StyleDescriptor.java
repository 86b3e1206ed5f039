package com.apptimize;

import android.view.View;
import org.json.JSONObject;

class StyleDescriptor extends JSONObject {
    StyleDescriptor(ViewTracker tracker, View view) {
    }
}
