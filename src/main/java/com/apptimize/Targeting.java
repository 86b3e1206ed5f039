/*
 * fromJson reads one value and picks the subclass by testing its type in a fixed order. Every
 * result is stamped with the clock time at parsing, not with any time taken from the JSON.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The value of a remote config entry, read at a time (getTimestamp); its class follows the JSON type of the
 * value: a boolean, integer, other number, text, or a list of experiments.
 */
public abstract class Targeting {
    static boolean flag;

    private final long timestamp;

    Targeting(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static Targeting fromJson(JSONObject json, ApptimizeSettings settings) throws JSONException {
        // The same timestamp goes to whichever value is built, including every entry of an
        // experiment list.
        long now = Clocks.now();
        Object value = json.get("");
        if (value instanceof Boolean) {
            return new BooleanValue(now, (Boolean) value);
        }
        // Integer is tested before Number so whole numbers org.json read as Integer become
        // IntValue: 3 gives IntValue, while 3.5, or 5000000000 read as a Long, falls through to
        // DoubleValue.
        if (value instanceof Integer) {
            return new IntValue(now, (Integer) value);
        }
        if (value instanceof Number) {
            return new DoubleValue(now, ((Number) value).doubleValue());
        }
        if (value instanceof String) {
            return new StringValue(now, (String) value);
        }
        if (value instanceof JSONArray) {
            JSONArray entriesArray = (JSONArray) value;
            List<ExperimentEntry> entries = new ArrayList<>();
            for (int i = 0; i < entriesArray.length(); i++) {
                List<ExperimentRecord> records = new ArrayList<>();
                // Each element must be an object holding a nested array of experiment records, or
                // getJSONObject and getJSONArray throw JSONException; each element becomes one
                // ExperimentEntry.
                JSONArray recordsArray = entriesArray.getJSONObject(i).getJSONArray("");
                for (int j = 0; j < recordsArray.length(); j++) {
                    records.add(ExperimentRecord.fromJson(recordsArray.getJSONObject(j)));
                }
                entries.add(new ExperimentEntry(records));
            }
            return new ExperimentListValue(now, entries);
        }
        // Any other type, JSON null included, is rejected with the value's text as the message.
        throw new JSONException(String.valueOf(value));
    }
}
