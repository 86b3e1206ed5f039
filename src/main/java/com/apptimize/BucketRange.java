package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

public class BucketRange {
    public static BucketRange fromJson(JSONArray json) throws JSONException { return null; }
    public JSONArray toJson() { return null; }
    public int getStart() { return 0; }
    public int getEnd() { return 0; }
}
