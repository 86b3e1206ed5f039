/*
 * Parsed from the server's JSON into an immutable group: its rules live in an Environment, and its
 * values in a list of Flags that the walk visits as the group's children. Visitors see the group
 * itself through matches. The JSON of its rules for a given bucket comes from getChildNodes and
 * getRequiredChildNodes.
 */
package com.apptimize;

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
        // A read-only view over the parsed list, not a copy.
        this.flags = Collections.unmodifiableList(flags);
    }

    @SneakyThrows
    public static ConfigGroup fromJson(JSONObject json, ApptimizeSettings settings) {
        Environment conditions = Environment.fromJson(json, settings);
        List<Flags> flags = Flags.listFromJson(json.optJSONArray(""), settings);
        // The id uses getLong, so a group without one fails to parse; a missing key becomes null
        // and a missing version reads as 0.
        return new ConfigGroup(json.getLong(""), json.optString("", null), json.optLong(""), conditions, flags);
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        conditions.writeTo(json);
        json.put("", Flags.listToJson(flags));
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
        // Both this method and the next delegate to the Environment with the caller's bucket.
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

    @Override
    public List<NodeFilter> getChildren() {
        // The same read-only list that getFlags returns, typed as NodeFilter for the walk.
        return Collections.<NodeFilter>unmodifiableList(flags);
    }
}
