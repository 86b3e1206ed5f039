package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class StoredEvent {
    long id;
    public JSONObject toJson() throws JSONException { return null; }
    public static long getId(JSONObject json) throws JSONException { return 0L; }
}
