/*
 * Builds a record with three long fields, which stay zero until set. writeFields puts them into
 * JSON. Each setter returns self() so calls can be chained.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recorded after an upload: the server's time and the sequence numbers of the first and last record it took.
 */
class ServerTimeRequest extends BaseBuilder<ServerTimeRequest> {
    // JSON keys (hidden)
    private static final String KEY_SERVER_TIME = "";
    private static final String KEY_FIRST_SEQUENCE = "";
    private static final String KEY_LAST_SEQUENCE = "";

    private long serverTime;
    private long firstSequence;
    private long lastSequence;

    ServerTimeRequest() {
        // Built with no SDK context; BaseBuilder receives null.
        super(null);
    }

    @Override
    protected ServerTimeRequest self() {
        return this;
    }

    ServerTimeRequest setServerTime(long t) {
        serverTime = t;
        return self();
    }

    ServerTimeRequest setFirstSequence(long s) {
        firstSequence = s;
        return self();
    }

    ServerTimeRequest setLastSequence(long s) {
        lastSequence = s;
        return self();
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put(KEY_SERVER_TIME, serverTime);
        json.put(KEY_FIRST_SEQUENCE, firstSequence);
        json.put(KEY_LAST_SEQUENCE, lastSequence);
    }
}
