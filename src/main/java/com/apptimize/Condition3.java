/*
 * A leaf of the configuration walk: it dispatches itself to the visitor and has no children, so
 * the walk goes no deeper here. Both rule sets are read from and written back to the same JSON
 * object, with the experiment record kept in a nested object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONObject;

/**
 * A metric: its experiment record counts for a bucket that meets any of the include rules, or all of the
 * require rules.
 */
public class Condition3 implements NodeFilter {
    private final Environment includes;
    private final DeviceTargeting requires;
    private final ExperimentRecord handler;

    private Condition3(Environment includes, DeviceTargeting requires, ExperimentRecord handler) {
        this.includes = includes;
        this.requires = requires;
        this.handler = handler;
    }

    /**
     * A missing nested record makes getJSONObject throw JSONException, which SneakyThrows lets out
     * unchecked.
     */
    @SneakyThrows
    public static Condition3 fromJson(JSONObject json, ApptimizeSettings settings) {
        return new Condition3(Environment.fromJson(json, settings), DeviceTargeting.fromJson(json, settings),
                ExperimentRecord.fromJson(json.getJSONObject("")));
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        includes.writeTo(json);
        requires.writeTo(json);
        json.put("", handler.toJson());
        return json;
    }

    public List<RuleCondition> includes() {
        return includes.getConditions();
    }

    public List<RuleCondition> requires() {
        return requires.getConditions();
    }

    public ExperimentRecord getHandler() {
        return handler;
    }

    @Override
    public boolean matches(ConfigValueVisitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<NodeFilter> getChildren() {
        return Collections.emptyList();
    }
}
