package com.apptimize;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class Scope2 {
    public Scope2() {
    }
    public Scope2(Map<Long,? extends ExperimentState> experiments, List<? extends ExperimentState> changes, long version) {
    }
    public long getVersion() { return 0L; }
    public List<VariantInstance> getChanges() { return null; }
    public Map<Long,VariantInstance> getExperiments() { return null; }
    public Collection<ExperimentState> getItems() { return null; }
    public Map<Long,ExperimentState> getMap() { return null; }
    public JSONObject toJson() throws JSONException { return null; }
    public static Scope2 fromJson(JSONObject json, ApptimizeSettings settings) throws JSONException { return null; }
}
