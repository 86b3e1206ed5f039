/*
 * Converts between the config manager's settings, a map of names to string sets, and a JSON object
 * with one string array per name. get builds a new object on each call. set parses every entry
 * first and replaces the manager's cache only when all entries parse, so a failing entry leaves
 * the previous settings in place.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The config manager's settings map, kept by its {@link LocalStore} as a JSON object of string arrays. */
class Listener extends Setting<JSONObject> {
    private static final String KEY = "";
    final ConfigManager manager;

    Listener(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public String getKey() { return KEY; }

    @Override
    public JSONObject get() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Set<String>> entry : manager.getSettings().entrySet()) {
            json.put(entry.getKey(), new JSONArray(entry.getValue()));
        }
        return json;
    }

    @Override
    public void set(JSONObject value) {
        // A null value leaves the current settings unchanged.
        if (value == null) {
            return;
        }
        Map<String, Set<String>> settings = new HashMap<>();
        try {
            for (Iterator<String> keys = value.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getJSONArray throws when a key's value is not an array, which abandons the whole
                // update through the catch below.
                JSONArray array = value.getJSONArray(key);
                // A set, so a repeated string is kept once: {"a":["x","x","y"]} becomes a → {x,
                // y}.
                Set<String> values = new HashSet<>();
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.getString(i));
                }
                settings.put(key, values);
            }
        } catch (JSONException e) {
            Logger.error(ConfigManager.logTag, KEY, e);
            return;
        }
        // The parsed map is wrapped unmodifiable and swapped in while holding the manager's
        // monitor.
        synchronized (manager) {
            manager.cache = Collections.unmodifiableMap(settings);
        }
    }
}
