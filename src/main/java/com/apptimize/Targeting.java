package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class Targeting extends ValueSource {
    static boolean flag;
    public static Targeting fromJson(JSONObject json, ApptimizeSettings settings) throws JSONException { return null; }
}
