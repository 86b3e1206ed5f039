package com.apptimize;

import java.util.Map;

public class SessionState {
    public CachedResult getCachedResult() { return null; }
    public ExperimentSnapshot getExperimentSnapshot() { return null; }
    public void addListener(StoreListener listener) {}
    public void clear() {}
    public void applyExperiment(Experiment experiment) {}
    public String getUserId() { return null; }
    public String getAnonymousUserId() { return null; }
    public Map<String,Object> getUserAttributes() { return null; }
    public Map<String,Object> getDeviceAttributes() { return null; }
    public Map<String,Object> getAppAttributes() { return null; }
    public Map<String,Object> getValues(Handle handle) { return null; }
}
