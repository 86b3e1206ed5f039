package com.apptimize;


public interface DataStore {
    void reset() ;
    EventSource getEventSource() ;
    BatchSource getBatchSource() ;
    default EventSource openEventSource() { return null; }
    default BatchSource openBatchSource() { return null; }
}
