package com.apptimize;

import org.json.JSONObject;

class JsonObjectSetting extends Setting<JSONObject> {
    JsonObjectSetting(ExperimentController controller, ApptimizeSettings settings) {
    }
    public String getKey() { return null; }
    public JSONObject get() { return null; }
    public void set(JSONObject value) {}
}
