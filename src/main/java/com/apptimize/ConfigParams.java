package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParams {
    public static ConfigParams fromJson(JSONObject json) throws JSONException { return null; }
}
