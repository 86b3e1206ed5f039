/*
 * Holds immutable enrollment state with a version number: the enrolled variants keyed by id, plus
 * an ordered list of pending changes. Both collections are copied into unmodifiable wrappers on
 * construction, so later changes to the caller's map or list don't show through, and callers can't
 * modify the results of the getters. toJson and fromJson round-trip the state as one key whose
 * value is an array of the version, the experiments array and the changes array. VariantInstance
 * serializes each variant.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A version of the enrollment state: the enrolled variants by id and the variants whose change is still
 * to be handled.
 */
public class Scope2 {
    private static final String KEY = "";

    private final Map<Long, VariantInstance> experiments;
    private final List<VariantInstance> changes;
    private final long version;

    public Scope2() {
        // The empty state: no experiments, no changes, version 0.
        this(Collections.<Long, VariantInstance>emptyMap(), Collections.<VariantInstance>emptyList(), 0L);
    }

    public Scope2(Map<Long, VariantInstance> experiments, List<VariantInstance> changes, long version) {
        this.experiments = Collections.unmodifiableMap(new HashMap<>(experiments));
        this.changes = Collections.unmodifiableList(new ArrayList<>(changes));
        this.version = version;
    }

    public long getVersion() {
        return version;
    }

    public List<VariantInstance> getChanges() {
        return changes;
    }

    public Map<Long, VariantInstance> getExperiments() {
        return experiments;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray experimentsJson = new JSONArray();
        for (VariantInstance instance : experiments.values()) {
            experimentsJson.put(instance.toJson());
        }
        JSONArray changesJson = new JSONArray();
        for (VariantInstance instance : changes) {
            changesJson.put(instance.toJson());
        }
        // Positions matter: fromJson reads the version at index 0, experiments at index 1 and
        // changes at index 2.
        return new JSONObject().put(KEY, new JSONArray().put(version).put(experimentsJson).put(changesJson));
    }

    public static Scope2 fromJson(JSONObject json, ApptimizeSettings settings) throws JSONException {
        JSONArray fields = json.getJSONArray(KEY);
        Map<Long, VariantInstance> experiments = new HashMap<>();
        JSONArray experimentsJson = fields.getJSONArray(1);
        for (int i = 0; i < experimentsJson.length(); i++) {
            VariantInstance instance = VariantInstance.fromJson(experimentsJson.getJSONArray(i));
            // Keyed by each instance's own id; if two entries share an id, the later one replaces
            // the earlier.
            experiments.put(instance.id, instance);
        }
        List<VariantInstance> changes = new ArrayList<>();
        JSONArray changesJson = fields.getJSONArray(2);
        for (int i = 0; i < changesJson.length(); i++) {
            changes.add(VariantInstance.fromJson(changesJson.getJSONArray(i)));
        }
        return new Scope2(experiments, changes, fields.getLong(0));
    }
}
