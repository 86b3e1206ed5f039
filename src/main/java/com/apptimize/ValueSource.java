package com.apptimize;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Left-hand side of a targeting rule: names where the rule's value comes from and reads it from a Bucket.
 */
public abstract class ValueSource {
    static final String logTag = ValueSource.class.getSimpleName();

    // the JSON key under which the source is written (keys are hidden)
    private final String jsonKey;
    protected final String name;

    ValueSource(String jsonKey, String name) {
        this.jsonKey = jsonKey;
        this.name = name;
    }

    @SneakyThrows
    public void writeTo(JSONObject json) {
        // A null name removes the key instead of writing null.
        json.put(jsonKey, name);
    }

    public boolean isVersion(Bucket bucket) {
        return false;
    }

    public abstract Object resolve(Bucket bucket);

    public void onMissingValue() {
        // Logs only the name, at debug level.
        Logger.debug(logTag, name);
    }

    // a property of the bucket; a list of values is read as a set of strings
    static Object property(Bucket bucket, String name) {
        PropertyAccessor properties = bucket.getProperties();
        // No name, or no such property, reads as null.
        if (name == null || !properties.hasProperty(name)) {
            return null;
        }
        Object value = properties.getProperty(name);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Set<String> set = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                // Elements become text, so [1, "a"] reads as {"1", "a"}.
                set.add(array.optString(i, null));
            }
            return set;
        }
        if (value instanceof Collection) {
            Set<String> set = new HashSet<>();
            for (Object item : (Collection<?>) value) {
                // Null items stay null in the set; others become their toString text.
                set.add(item == null ? null : item.toString());
            }
            return set;
        }
        // Any other value, maps included, comes back as it is.
        return value;
    }
}
