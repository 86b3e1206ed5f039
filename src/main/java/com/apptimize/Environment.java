/*
 * Holds a read-only list of user targeting rules parsed from a JSON array, writes them back, and
 * renders them as JSON against a bucket, either all of them or only those the bucket does not
 * meet. DeviceTargeting reuses parseConditions and this storage for its device rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user targeting rules of a node; CURRENT holds none.
 */
public class Environment {
    static Environment CURRENT = new Environment(new ArrayList<RuleCondition>());

    private final List<RuleCondition> conditions;

    Environment(List<RuleCondition> conditions) {
        // A read-only view over the list passed in, not a copy of it.
        this.conditions = Collections.unmodifiableList(conditions);
    }

    public static Environment fromJson(JSONObject json, ApptimizeSettings settings) {
        return new Environment(parseConditions(json, "", settings));
    }

    @SneakyThrows
    static List<RuleCondition> parseConditions(JSONObject json, String key, ApptimizeSettings settings) {
        List<RuleCondition> conditions = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                conditions.add(RuleCondition.parse(array.getJSONObject(i), settings));
            }
        }
        return conditions;
    }

    @SneakyThrows
    void writeTo(JSONObject json) {
        // An empty list writes no key at all, which fromJson reads back as an empty list.
        if (!conditions.isEmpty()) {
            json.put("", RuleCondition.listToJson(conditions));
        }
    }

    // the rules with the values they read from the bucket
    JSONArray toJsonFor(Bucket bucket) {
        return RuleCondition.matchingToJson(conditions, bucket);
    }

    // the rules the bucket does not meet yet
    JSONArray unmetToJson(Bucket bucket) {
        return RuleCondition.matchingToJson(RuleCondition.nonMatchingConditions(conditions, bucket), bucket);
    }

    List<RuleCondition> getConditions() {
        return conditions;
    }
}
