package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a cached value, named for the log, whose checksum CountTask computes from its JSON form.
 */
class CacheHolder {
    final AtomicReference<Object> current = new AtomicReference<Object>();
    final String logTag;
    final String name;
    final Recorder recorder;

    CacheHolder(String logTag, String name, Recorder recorder) {
        this.logTag = logTag;
        this.name = name;
        this.recorder = recorder;
    }

    Object toJson(Object value) throws JSONException {
        // JSONObject.wrap returns null for a value it cannot convert; that case becomes a
        // JSONException carrying the holder's name, so the result is never null.
        Object json = JSONObject.wrap(value);
        if (json == null) {
            throw new JSONException(name);
        }
        return json;
    }
}
