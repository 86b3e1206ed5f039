package com.apptimize;

import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class CachedResult {
    public CachedResult(String endpoint, String name, String value, String appKey, String appVersion, Experiment source, Set<Long> ids, Set<Long> counts, long timestamp, boolean enabled) {
    }
    public ContextSource getSource() { return null; }
    public boolean isEnabled() { return false; }
    public Set<Long> getIds() { return null; }
    public Set<Long> getCounts() { return null; }
    public Object getKeys() { return null; }
    public Object getValues() { return null; }
    public JSONObject toJson() throws JSONException { return null; }
    public JSONObject toJson(boolean encrypt) { return null; }
    public CachedResult withSource(ContextSource source) { return null; }
    public static CachedResult fromJson(JSONObject json, ApptimizeSettings settings) { return null; }
}
