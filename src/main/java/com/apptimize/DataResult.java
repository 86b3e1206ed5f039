/*
 * Reads a kind and a name from two JSON keys and writes them back under the same keys; writeJson,
 * toJson and writeFields all do that same write, and getKey and getValue return the name and the
 * kind.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named datum attached to the view at the end of an enrolled path; its kind says when it is reported.
 */
public class DataResult extends ApiObject {
    private static final String[] keys = {"", ""};
    private final String kind;
    private final String name;

    /**
     * A null object or a missing kind key leaves kind empty, and a null object or a missing name
     * key leaves name null.
     */
    public DataResult(JSONObject json) {
        super(json);
        kind = json == null ? "" : json.optString(keys[0]);
        name = json == null ? null : json.optString(keys[1], null);
    }

    public void writeJson(JSONObject root) {
        try {
            root.put(keys[0], kind);
            root.put(keys[1], name);
        } catch (JSONException e) {
            // A failed put is logged, and any key already written stays in root.
            Logger.error(ViewTracker.tag, keys[0], e);
        }
    }

    public void toJson(JSONObject root) {
        writeJson(root);
    }

    public Object getKey() {
        return name;
    }

    public Object getValue() {
        return kind;
    }

    protected void prepare() {
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeFields(JSONObject json) {
        writeJson(json);
    }
}
