package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public class DeviceTargeting {
    public static DeviceTargeting fromJson(JSONObject json, ApptimizeSettings settings) { return null; }
    void appendTo(JSONObject json) {}
    void writeTo(JSONObject json) {}
    List<RuleCondition> getConditions() { return null; }
    List<RuleCondition> getRules() { return null; }
}
