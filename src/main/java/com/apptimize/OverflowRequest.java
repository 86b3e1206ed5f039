package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recorded once when the queue is full: how many records were pending.
 */
class OverflowRequest extends BaseBuilder<OverflowRequest> {
    // JSON key (hidden)
    private static final String KEY_PENDING_COUNT = "";

    /**
     * Stays zero unless setPendingCount is called.
     */
    private int pendingCount;

    OverflowRequest() {
        super(null);
    }

    @Override
    protected OverflowRequest self() {
        return this;
    }

    OverflowRequest setPendingCount(int count) {
        this.pendingCount = count;
        // Returns self so that calls chain with the base builder's setters.
        return self();
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        // Written as a JSON number.
        json.put(KEY_PENDING_COUNT, pendingCount);
    }
}
