/*
 * A condition carrying one string; its JSON is the base condition's JSON with that string added,
 * and any JSONException is rethrown unchecked.
 */
package com.apptimize;

import lombok.SneakyThrows;
import org.json.JSONObject;

public class StringCondition extends Condition {
    private final String value;

    StringCondition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    @SneakyThrows
    public JSONObject toJson() {
        return super.toJson().put("", value);
    }
}
