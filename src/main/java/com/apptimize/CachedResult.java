/*
 * Keeps the details an enrollment was worked out from as an immutable value, and writes it to JSON
 * as one positional array under a single key, which fromJson reads back by index. The two id sets
 * are copied into read-only sets when the object is built, so later changes to the caller's sets
 * don't show here. withSource swaps the source and keeps every other field.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The experiment metadata an enrollment was worked out from, with the request's details.
 */
public class CachedResult {
    private static final String KEY = "";

    private final String endpoint;
    private final String name;
    private final String value;
    private final String appKey;
    private final String appVersion;
    private final ContextSource source;
    private final Set<Long> ids;
    private final Set<Long> counts;
    private final long timestamp;
    private final boolean enabled;

    public CachedResult(String endpoint, String name, String value, String appKey, String appVersion, ContextSource source, Set<Long> ids, Set<Long> counts, long timestamp, boolean enabled) {
        this.endpoint = endpoint;
        this.name = name;
        this.value = value;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.source = source;
        // A null set becomes the empty set; anything else is copied first, so the caller's set can
        // change freely afterwards without affecting this object.
        this.ids = ids == null ? Collections.<Long>emptySet() : Collections.unmodifiableSet(new HashSet<>(ids));
        this.counts = counts == null ? Collections.<Long>emptySet() : Collections.unmodifiableSet(new HashSet<>(counts));
        this.timestamp = timestamp;
        this.enabled = enabled;
    }

    public ContextSource getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<Long> getIds() {
        return ids;
    }

    public Set<Long> getCounts() {
        return counts;
    }

    public JSONObject toJson() throws JSONException {
        return toJson(false);
    }

    public JSONObject toJson(boolean encrypt) throws JSONException {
        // Only an Experiment source is written; any other source, or null, goes out as null at
        // index 5, and fromJson then reads the source back as null.
        JSONObject sourceJson = source instanceof Experiment ? ((Experiment) source).toJson() : null;
        JSONArray fields = new JSONArray().put(endpoint).put(name).put(value).put(appKey).put(appVersion)
                .put(sourceJson).put(new JSONArray(ids)).put(new JSONArray(counts)).put(timestamp).put(enabled);
        return new JSONObject().put(KEY, fields);
    }

    public CachedResult withSource(ContextSource source) {
        return new CachedResult(endpoint, name, value, appKey, appVersion, source, ids, counts, timestamp, enabled);
    }

    @SneakyThrows
    public static CachedResult fromJson(JSONObject json, ApptimizeSettings settings) {
        if (json == null) {
            throw new DecodeException(CachedResult.class.getSimpleName());
        }
        // Indices 0 to 4 are optional and come back null when absent, while 6 to 9 use the get
        // methods, so a missing or mistyped entry throws JSONException, which SneakyThrows lets
        // out unchecked, as it does the DecodeException for a null argument.
        JSONArray fields = json.getJSONArray(KEY);
        JSONObject sourceJson = fields.optJSONObject(5);
        return new CachedResult(fields.optString(0, null), fields.optString(1, null), fields.optString(2, null),
                fields.optString(3, null), fields.optString(4, null),
                sourceJson == null ? null : Experiment.fromJson(sourceJson, settings),
                readIds(fields.getJSONArray(6)), readIds(fields.getJSONArray(7)),
                fields.getLong(8), fields.getBoolean(9));
    }

    /**
     * Duplicates collapse in the set: the array [3, 3, 5] reads as {3, 5}.
     */
    private static Set<Long> readIds(JSONArray json) throws JSONException {
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < json.length(); i++) {
            ids.add(json.getLong(i));
        }
        return ids;
    }
}
