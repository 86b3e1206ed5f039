package com.apptimize;

import java.util.List;
import org.json.JSONObject;

/**
 * A node of the experiment configuration that is written back to JSON; the other members have the answers of a
 * node that holds none of them.
 */
public interface ConfigNode {
    JSONObject toJson() ;
    /**
     * The defaults are priority 0 and null, not empty lists, for names, rules and id, so callers
     * must check for null.
     */
    default int getPriority() { return 0; }
    default List<String> getNames() { return null; }
    default List<RuleCondition> getTargeting() { return null; }
    default List<RuleCondition> getExclusions() { return null; }
    default Long getId() { return null; }
}
