package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A variant: its experiment and variant ids and names, the key it is known by, the rules that decide whether
 * it applies (getConditions) and the values it sets (getAttributes).
 */
public class ExperimentInfo implements NodeJsonSource, NodeFilter {
    private final Environment conditions;
    private final Long version;
    private final Long experimentId;
    private final String key;
    private final String experimentName;
    private final String variantName;
    private final List<Flags> attributes;
    private final Long variantId;

    // EventFactory's variant for a remote config entry: conditions, origin, time, no experiment id, the entry's
    // key, no experiment name, a token as variant name, the values, no variant id, and its counts (1, 1)
    public ExperimentInfo(Environment environment, EventOrigin origin, long timestamp, Long experimentId, String featureId, String experimentName, String token, List<? extends Flags> events, Long variantId, int count1, int count2) {
        this.conditions = environment;
        this.version = timestamp;
        this.experimentId = experimentId;
        this.key = featureId;
        this.experimentName = experimentName;
        this.variantName = token;
        this.attributes = Collections.unmodifiableList(new ArrayList<Flags>(events));
        this.variantId = variantId;
    }

    @SneakyThrows
    public static ExperimentInfo fromJson(JSONObject json, ApptimizeSettings settings) {
        Environment conditions = Environment.fromJson(json, settings);
        List<Flags> attributes = Flags.listFromJson(json.optJSONArray(""), settings);
        return new ExperimentInfo(conditions, EventOrigin.DEFAULT, json.optLong(""), json.getLong(""),
                json.optString("", null), json.optString("", null), json.optString("", null), attributes,
                json.getLong(""), 1, 1);
    }

    public Long getExperimentId() {
        return experimentId;
    }

    public Long getVariantId() {
        return variantId;
    }

    public String getKey() {
        return key;
    }

    @Override
    public Long getId() {
        return variantId;
    }

    public List<Flags> getAttributes() {
        return attributes;
    }

    public List<RuleCondition> getConditions() {
        return conditions.getConditions();
    }

    public String getExperimentName() {
        return experimentName;
    }

    public String getVariantName() {
        return variantName;
    }

    @Override
    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        conditions.writeTo(json);
        json.put("", Flags.listToJson(attributes));
        json.put("", version);
        json.put("", experimentId);
        json.put("", key);
        json.put("", experimentName);
        json.put("", variantName);
        json.put("", variantId);
        return json;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public JSONArray getChildNodes(Bucket bucket) {
        return conditions.toJsonFor(bucket);
    }

    @Override
    public JSONArray getRequiredChildNodes(Bucket bucket) {
        return conditions.unmetToJson(bucket);
    }

    @Override
    public boolean matches(ConfigValueVisitor visitor) {
        return visitor.accept(this);
    }

    // the values are nodes of their own
    @Override
    public List<NodeFilter> getChildren() {
        return Collections.<NodeFilter>unmodifiableList(attributes);
    }
}
