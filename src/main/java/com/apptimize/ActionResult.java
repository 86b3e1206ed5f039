package com.apptimize;

import org.json.JSONObject;

public class ActionResult extends ApiObject {
    protected ActionResult(JSONObject json) {
        super(json);
    }
    public String getKey() { return null; }
    public Object getValue() { return null; }
    public String getType() { return null; }
    public void writeFields(JSONObject json) {}
}
