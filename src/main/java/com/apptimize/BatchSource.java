package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public interface BatchSource {
    void insert(List<StoredEvent> events) ;
    default void write(List<QueuedEvent> events) {}
    default void commit() {}
    default void close() {}
    default void put(String key, String value) {}
    default void remove(String key) {}
    default void end() {}
    default void removeAll(List<JSONObject> events) {}
    default int count() { return 0; }
    default void finish() {}
}
