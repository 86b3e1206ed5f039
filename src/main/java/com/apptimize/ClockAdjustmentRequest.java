/*
 * Builds the record of a clock adjustment: the fluent setters fill five fields, each returning the
 * same instance through self() so calls chain, and writeFields puts all five into the JSON object
 * it is given.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recorded when the client clock went back: the times before and after the adjustment.
 */
class ClockAdjustmentRequest extends BaseBuilder<ClockAdjustmentRequest> {
    // JSON keys (hidden)
    private static final String KEY_FIXED_TIME = "";
    private static final String KEY_ORIGINAL_TIME = "";
    private static final String KEY_TIME_SOURCE = "";
    private static final String KEY_PREVIOUS_TIMESTAMP = "";
    private static final String KEY_ADJUSTED_TIME = "";

    private long fixedTime;
    private long originalTime;
    private Object timeSource;
    private long previousTimestamp;
    private long adjustedTime;

    ClockAdjustmentRequest() {
        super(null);
    }

    @Override
    protected ClockAdjustmentRequest self() {
        return this;
    }

    ClockAdjustmentRequest setFixedTime(long t) {
        fixedTime = t;
        return self();
    }

    ClockAdjustmentRequest setOriginalTime(long t) {
        originalTime = t;
        return self();
    }

    ClockAdjustmentRequest setTimeSource(Object timeSource) {
        this.timeSource = timeSource;
        return self();
    }

    ClockAdjustmentRequest setPreviousTimestamp(long t) {
        previousTimestamp = t;
        return self();
    }

    ClockAdjustmentRequest setAdjustedTime(long t) {
        adjustedTime = t;
        return self();
    }

    /**
     * Every field is written whether or not it was set, so a time that was never set goes out as
     * 0.
     */
    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put(KEY_FIXED_TIME, fixedTime);
        json.put(KEY_ORIGINAL_TIME, originalTime);
        // JSONObject.NULL keeps the key present when no source was given, because putting a plain
        // null removes the key instead; any other source is written as its String.valueOf text.
        json.put(KEY_TIME_SOURCE, timeSource == null ? JSONObject.NULL : String.valueOf(timeSource));
        json.put(KEY_PREVIOUS_TIMESTAMP, previousTimestamp);
        json.put(KEY_ADJUSTED_TIME, adjustedTime);
    }
}
