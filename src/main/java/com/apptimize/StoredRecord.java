package com.apptimize;

import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class StoredRecord {
    public static long sequenceNumberOf(JSONObject json) throws JSONException { return 0L; }
    public static long timestampOf(JSONObject json) throws JSONException { return 0L; }
    public static Map<String,Object> attributesOf(JSONObject json) throws JSONException { return null; }
    public static String userIdOf(JSONObject json) throws JSONException { return null; }
}
