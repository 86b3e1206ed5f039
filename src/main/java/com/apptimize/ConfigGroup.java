package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group of values set for everyone the group's rules select, outside the variants (a winner or an instant
 * update), known by its key.
 */
public class ConfigGroup implements NodeJsonSource, NodeFilter {
    private final Long id;
    private final String key;
    private final Long version;
    private final Environment conditions;
    private final List<Flags> flags;

    private ConfigGroup(Long id, String key, Long version, Environment conditions, List<Flags> flags) {
        this.id = id;
        this.key = key;
        this.version = version;
        this.conditions = conditions;
        this.flags = Collections.unmodifiableList(flags);
    }

    @SneakyThrows
    public static ConfigGroup fromJson(JSONObject json, ApptimizeSettings settings) {
        Environment conditions = Environment.fromJson(json, settings);
        List<Flags> flags = new ArrayList<>();
        JSONArray flagsArray = json.optJSONArray("");
        if (flagsArray != null) {
            for (int i = 0; i < flagsArray.length(); i++) {
                flags.add(Flags.fromJson(flagsArray.getJSONObject(i), settings));
            }
        }
        return new ConfigGroup(json.getLong(""), json.optString("", null), json.optLong(""), conditions, flags);
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        conditions.writeTo(json);
        JSONArray flagsArray = new JSONArray();
        for (Flags flag : flags) {
            flagsArray.put(flag.toJson());
        }
        json.put("", flagsArray);
        json.put("", id);
        json.put("", key);
        json.put("", version);
        return json;
    }

    public List<Flags> getFlags() {
        return flags;
    }

    // the rules that select the group (read by ContextHolder)
    @Override
    public List<RuleCondition> getTargeting() {
        return conditions.getConditions();
    }

    public String getKey() {
        return key;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public JSONArray getChildNodes(Bucket bucket) {
        return RuleCondition.matchingToJson(conditions.getConditions(), bucket);
    }

    @Override
    public JSONArray getRequiredChildNodes(Bucket bucket) {
        return RuleCondition.matchingToJson(RuleCondition.nonMatchingConditions(conditions.getConditions(), bucket), bucket);
    }

    @Override
    public boolean matches(ConfigValueVisitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<NodeFilter> getChildren() {
        return Collections.<NodeFilter>unmodifiableList(new ArrayList<NodeFilter>(flags));
    }
}
