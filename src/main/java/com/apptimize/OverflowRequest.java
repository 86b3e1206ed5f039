package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recorded once when the queue is full: how many records were pending.
 */
class OverflowRequest extends EventRecord<OverflowRequest,Object> {
    // JSON key (hidden)
    private static final String KEY_PENDING_COUNT = "";

    private int pendingCount;

    OverflowRequest() {
        super(null);
    }

    @Override
    protected OverflowRequest self() {
        return this;
    }

    @Override
    public Object build() {
        return self();
    }

    OverflowRequest setPendingCount(int count) {
        this.pendingCount = count;
        return self();
    }

    int getPendingCount() {
        return pendingCount;
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put(KEY_PENDING_COUNT, pendingCount);
    }
}
