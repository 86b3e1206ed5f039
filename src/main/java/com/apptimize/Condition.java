package com.apptimize;

import org.json.JSONObject;

/**
 * One part of the input a variant's bucket is worked out from (ExperimentConfig.computeVariantId): a fixed text
 * (StringCondition) or the experiment id's bytes (BytesCondition).
 */
public class Condition {
    public static Condition fromJson(JSONObject json) {
        // A string value makes a fixed-text part; any other value, or no value, makes a bytes
        // part.
        Object value = json.opt("");
        if (value instanceof String) {
            return new StringCondition((String) value);
        }
        return new BytesCondition();
    }

    public JSONObject toJson() {
        return new JSONObject();
    }
}
