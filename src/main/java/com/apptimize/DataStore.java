package com.apptimize;

/**
 * The database of an EventStore: opens read and write transactions on it.
 */
public interface DataStore {
    void reset();

    /**
     * The reading side of the store; getBatchSource takes inserts.
     */
    EventSource getEventSource();

    BatchSource getBatchSource();
}
