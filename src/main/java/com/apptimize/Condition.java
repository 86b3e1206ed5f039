package com.apptimize;

import org.json.JSONObject;

public class Condition {
    public static Condition fromJson(JSONObject json) { return null; }
    public JSONObject toJson() { return null; }
}
