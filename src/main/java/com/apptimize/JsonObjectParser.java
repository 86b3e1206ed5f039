package com.apptimize;

import org.json.JSONObject;

class JsonObjectParser implements StringParser<JSONObject> {
    public JSONObject parse(String s) { return null; }
}
