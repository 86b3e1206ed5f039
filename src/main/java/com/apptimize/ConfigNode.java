package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public interface ConfigNode {
    JSONObject toJson() ;
    default int getPriority() { return 0; }
    default List<String> getNames() { return null; }
    default List<RuleCondition> getTargeting() { return null; }
    default List<RuleCondition> getExclusions() { return null; }
    default List<ExperimentRecord> getHandlers() { return null; }
    default List<RuleCondition> getUserVariants() { return null; }
    default List<RuleCondition> getDeviceVariants() { return null; }
    default Long getId() { return null; }
}
