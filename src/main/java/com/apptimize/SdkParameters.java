/*
 * Immutable set of named parameter values; the constructor copies the given map, so the caller may
 * change or reuse its map afterwards.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK parameters set by experiments, by name.
 */
public class SdkParameters {
    private final Map<String, Object> values;

    public SdkParameters(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
