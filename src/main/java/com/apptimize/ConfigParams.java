package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The parameters of a remote config entry, as the server sent them. */
public class ConfigParams {
    final JSONObject json;

    ConfigParams(JSONObject json) {
        // The object is kept as given, not copied, so later changes to it show here.
        this.json = json;
    }

    public static ConfigParams fromJson(JSONObject json) throws JSONException {
        return new ConfigParams(json);
    }
}
