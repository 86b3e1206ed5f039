package com.apptimize;

import org.json.JSONArray;

class JsonArrayParser implements StringParser<JSONArray> {
    public JSONArray parse(String s) { return null; }
}
