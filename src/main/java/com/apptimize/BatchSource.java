package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A write transaction on the events and the key/value settings: commit() marks it successful, close() ends it.
 */
public interface BatchSource {
    void insert(List<StoredEvent> events);

    void put(String key, String value);

    void remove(String key);

    void removeAll(List<JSONObject> events);

    int readCount();

    void commit();

    /**
     * Closing without commit ends the transaction unmarked as successful.
     */
    void close();
}
