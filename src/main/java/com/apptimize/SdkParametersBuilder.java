package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Merges the SDK parameters of several experiments; a later one wins for the same name.
 */
public class SdkParametersBuilder {
    private final Map<String, Object> values = new HashMap<>();

    public static SdkParametersBuilder newBuilder() {
        return new SdkParametersBuilder();
    }

    public SdkParameters build() {
        // The values are copied, so adding after build leaves a built result as it was.
        return new SdkParameters(values);
    }

    public void add(SdkParameters parameters) {
        if (parameters != null) {
            // A null is skipped; for a shared name the last added wins, e.g. {a=1} then {a=2}
            // builds {a=2}.
            values.putAll(parameters.getValues());
        }
    }
}
