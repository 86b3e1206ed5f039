package com.apptimize;


public interface EventStore {
    EventStore.Database getDatabase() ;
    public static interface Database {
        EventSource beginRead() ;
        BatchSource beginWrite() ;
        BatchSource beginBatch() ;
    }
}
