package com.apptimize;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentInfo implements NodeJsonSource, NodeFilter {
    public ExperimentInfo(Environment environment, EventOrigin origin, long timestamp, Object unknown4, String featureId, Object unknown6, String token, List<ValueEvent> events, Object unknown9, int count1, int count2) {
    }
    public Long getExperimentId() { return null; }
    public Long getVariantId() { return null; }
    public String getKey() { return null; }
    public Long getId() { return null; }
    public List<Flags> getAttributes() { return null; }
    public List<RuleCondition> getConditions() { return null; }
    public String getExperimentName() { return null; }
    public String getVariantName() { return null; }
    public JSONObject toJson() { return null; }
    public Long getVersion() { return null; }
    public JSONArray getChildNodes(Bucket bucket) { return null; }
    public JSONArray getRequiredChildNodes(Bucket bucket) { return null; }
    public boolean matches(ConfigValueVisitor visitor) { return false; }
    public List<NodeFilter> getChildren() { return null; }
}
