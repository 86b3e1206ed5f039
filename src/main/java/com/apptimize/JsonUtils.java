package com.apptimize;

import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {
    static boolean areEqual(Object a, Object b) { return false; }
    static boolean valuesEqual(Object a, Object b) { return false; }
    static byte[] toBytes(Object json) { return null; }
    static <K, V> Map<K,V> toMap(JSONObject json) throws JSONException { return null; }
    static JSONObject toJson(Map<?,?> map) { return null; }
    static Object parse(String text) throws JSONException { return null; }
    static Map<String,Object> parseMetadata(JSONObject json) { return null; }
}
