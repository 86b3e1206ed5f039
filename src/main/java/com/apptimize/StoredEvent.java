/*
 * Pairs an event's row id with its JSON fields, and reads fields back out of the JSON that toJson
 * produces. toJson works on a copy of the fields and adds the id, so the stored object is never
 * changed. The static readers take such JSON and return the id, timestamp, attributes or user id,
 * throwing JSONException when a required key is missing or has the wrong type.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event as it is kept in the database and uploaded: its sequence number (the row id) and its JSON.
 */
public class StoredEvent {
    // JSON keys (hidden)
    static final String KEY_ID = "";
    static final String KEY_TIMESTAMP = "";
    static final String KEY_ATTRIBUTES = "";
    static final String KEY_USER_ID = "";

    long id;
    private final JSONObject fields;

    StoredEvent(long id, JSONObject fields) {
        this.id = id;
        this.fields = fields;
    }

    public JSONObject toJson() throws JSONException {
        // Parsing the text form makes a deep copy, so putting the id below never changes fields,
        // and it replaces any id already in them.
        JSONObject json = new JSONObject(fields.toString());
        json.put(KEY_ID, id);
        return json;
    }

    public static long getId(JSONObject json) throws JSONException {
        return json.getLong(KEY_ID);
    }

    public static long timestampOf(JSONObject json) throws JSONException {
        return json.getLong(KEY_TIMESTAMP);
    }

    public static Map<String,Object> attributesOf(JSONObject json) throws JSONException {
        JSONObject attributes = json.getJSONObject(KEY_ATTRIBUTES);
        Map<String,Object> result = new HashMap<String,Object>();
        // Attribute values are copied as they are, so nested objects or arrays stay JSONObject or
        // JSONArray.
        for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            result.put(key, attributes.get(key));
        }
        return result;
    }

    public static String userIdOf(JSONObject json) throws JSONException {
        // isNull is true for both an absent key and JSON null, so both give null rather than the
        // text "null".
        return json.isNull(KEY_USER_ID) ? null : json.getString(KEY_USER_ID);
    }
}
