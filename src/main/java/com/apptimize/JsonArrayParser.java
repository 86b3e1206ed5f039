package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

class JsonArrayParser implements StringParser<JSONArray> {
    public JSONArray parse(String s) throws JSONException { return new JSONArray(s); }
}
