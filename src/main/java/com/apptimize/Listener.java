package com.apptimize;

import org.json.JSONObject;

class Listener extends Setting<JSONObject> {
    Listener(ConfigManager manager) {
    }
    public String getKey() { return null; }
    public JSONObject get() { return null; }
    public void set(JSONObject value) {}
}
