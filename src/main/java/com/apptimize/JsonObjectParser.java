package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class JsonObjectParser implements StringParser<JSONObject> {
    public JSONObject parse(String s) throws JSONException { return new JSONObject(s); }
}
