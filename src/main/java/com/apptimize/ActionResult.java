/*
 * Holds one key, value and type read from a JSON object, and writes them back under the same three
 * keys that the constructor reads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change for the view at the end of an enrolled path: set the property {@code key} to {@code value}.
 */
public class ActionResult extends ApiObject {
    private static final String[] keys = {"", "", ""};
    private final String key;
    private final Object value;
    private final String type;

    protected ActionResult(JSONObject json) {
        super(json);
        // A null json leaves all three fields null, and so does a missing key, through optString's
        // null fallback and opt.
        key = json == null ? null : json.optString(keys[0], null);
        value = json == null ? null : json.opt(keys[1]);
        type = json == null ? null : json.optString(keys[2], null);
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeFields(JSONObject json) {
        try {
            // If put throws, the fields after it are not written; a null field removes its key
            // instead of storing null.
            json.put(keys[0], key);
            json.put(keys[1], value);
            json.put(keys[2], type);
        } catch (JSONException e) {
            Logger.error(ViewTracker.tag, keys[0], e);
        }
    }
}
