package com.apptimize;

import org.json.JSONObject;

public class DataResult extends ApiObject {
    public DataResult(JSONObject json) {
        super(json);
    }
    public void writeJson(JSONObject root) {}
    public void toJson(JSONObject root) {}
    public Object getKey() { return null; }
    public Object getValue() { return null; }
    protected void prepare() {}
    public String getKind() { return null; }
    public String getName() { return null; }
    public void writeFields(JSONObject json) {}
}
