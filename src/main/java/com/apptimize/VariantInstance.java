/*
 * toJson and fromJson round-trip an instance as a positional six-element array: id, experiment id,
 * experiment name, enrollment time, active flag and attributes. Attributes live in Conditions,
 * where applyAttribute overwrites a value and addAttribute accumulates it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state kept for one variant the user is enrolled in: its experiment, when it was enrolled,
 * whether it is still active and the attributes recorded for it.
 */
public class VariantInstance {
    final long id;
    final VariantInstance.ExperimentRef experiment;
    final VariantInstance.Conditions conditions = new Conditions();
    final long enrolledAt;
    /**
     * Starts true; only deactivate clears it, and fromJson restores it from the array.
     */
    private boolean active = true;

    VariantInstance(long id, ExperimentRef experiment, long enrolledAt) {
        this.id = id;
        this.experiment = experiment;
        this.enrolledAt = enrolledAt;
    }

    synchronized void deactivate() {
        active = false;
    }

    synchronized boolean isActive() {
        return active;
    }

    /**
     * The order here must match the indexes fromJson reads, for example [7, "e1", "Exp", 1000,
     * true, {"clicks":2.0}].
     */
    synchronized JSONArray toJson() throws JSONException {
        JSONObject attributes = new JSONObject();
        for (Map.Entry<String, Double> entry : conditions.values.entrySet()) {
            attributes.put(entry.getKey(), entry.getValue().doubleValue());
        }
        return new JSONArray().put(id).put(experiment.getId()).put(experiment.getName())
                .put(enrolledAt).put(active).put(attributes);
    }

    static VariantInstance fromJson(JSONArray json) throws JSONException {
        VariantInstance instance = new VariantInstance(json.getLong(0),
                new ExperimentRef(json.getString(1), json.optString(2, null)), json.getLong(3));
        instance.active = json.getBoolean(4);
        JSONObject attributes = json.getJSONObject(5);
        for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            instance.conditions.values.put(key, attributes.getDouble(key));
        }
        return instance;
    }

    public static class ExperimentRef {
        private final String id;
        private final String name;

        ExperimentRef(String id, String name) {
            this.id = id;
            this.name = name;
        }

        String getId() {
            return id;
        }

        String getName() {
            return name;
        }
    }

    /**
     * Numeric attributes by name; its setters lock on the Conditions object.
     */
    public static class Conditions {
        final Map<String, Double> values = new HashMap<>();

        synchronized void applyAttribute(String name, double value) {
            values.put(name, value);
        }

        /**
         * Adds to any earlier value: adding 2.0 then 3.0 stores 5.0, where applyAttribute would
         * keep only 3.0.
         */
        synchronized void addAttribute(String name, double value) {
            Double old = values.get(name);
            values.put(name, old == null ? value : old + value);
        }
    }
}
