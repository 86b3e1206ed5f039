package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public interface EventSource {
    DataStore getEventStore() ;
    int readCount() ;
    List<JSONObject> read() ;
    JSONObject readLast() ;
    void close() ;
    BatchSource prepareInsert() ;
    default String get(String key) { return null; }
    default void commit() {}
    default void end() {}
    default JSONObject readLatest() { return null; }
    default int count() { return 0; }
    default void finish() {}
}
