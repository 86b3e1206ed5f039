package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * Reads the events and the key/value settings; close() removes the events that read() returned.
 */
public interface EventSource {
    DataStore getEventStore();

    int readCount();

    /**
     * Reading alone removes nothing; close() removes what this returned.
     */
    List<JSONObject> read();

    JSONObject readLast();

    String get(String key);

    void commit();

    void close();

    BatchSource prepareInsert();
}
