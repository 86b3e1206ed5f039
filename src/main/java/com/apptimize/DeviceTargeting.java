package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * The device targeting rules of a node, kept like the user rules of Environment.
 */
public class DeviceTargeting extends Environment {
    DeviceTargeting(List<RuleCondition> conditions) {
        super(conditions);
    }

    public static DeviceTargeting fromJson(JSONObject json, ApptimizeSettings settings) {
        // Parsed with Environment's rule parser; a missing array gives no rules.
        return new DeviceTargeting(parseConditions(json, "", settings));
    }
}
