package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public class Condition3 implements NodeFilter {
    public static Condition3 fromJson(JSONObject json, ApptimizeSettings settings) { return null; }
    public JSONObject toJson() { return null; }
    public List<RuleCondition> includes() { return null; }
    public List<RuleCondition> requires() { return null; }
    public ExperimentRecord record() { return null; }
    public ExperimentRecord getHandler() { return null; }
    public boolean matches(ConfigValueVisitor visitor) { return false; }
    public List<NodeFilter> getChildren() { return null; }
}
