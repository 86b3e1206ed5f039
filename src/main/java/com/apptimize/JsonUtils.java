package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Conversions between org.json values, text, bytes and plain maps and lists.
 */
class JsonUtils {
    /**
     * This is the text form of any org.json value, encoded as UTF-8.
     */
    static byte[] toBytes(Object json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    // a JSONObject becomes a Map, a JSONArray a List, JSONObject.NULL null, all the way down
    @SuppressWarnings("unchecked")
    static <K, V> Map<K,V> toMap(JSONObject json) throws JSONException {
        Map<Object, Object> map = new HashMap<Object, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested values are converted recursively, one call per level of nesting.
            map.put(key, toPlain(json.get(key)));
        }
        // The cast is unchecked. Keys are always Strings whatever K the caller names.
        return (Map<K, V>) map;
    }

    private static Object toPlain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is compared by identity. Other leaves such as strings, numbers and
        // booleans come back unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    // the reverse of toMap: nested maps and collections become JSONObjects and JSONArrays
    static JSONObject toJson(Map<?,?> map) {
        return new JSONObject(map);
    }

    static Object parse(String text) throws JSONException {
        // nextValue reads a single value of any kind, so the text may be an object, array, string,
        // number, boolean or null.
        return new JSONTokener(text).nextValue();
    }
}
