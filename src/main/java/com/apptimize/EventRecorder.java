package com.apptimize;

import java.util.Map;

class EventRecorder {
    static String TAG;
    EventRecorder.Sink eventSink;
    void record(String name, Payload payload, Map<String,String> attributes) {}
    static interface Sink {
        void setAttribute(KeyPrefix namespace, String attribute, Object value) ;
        void logEvent(String event, Payload source, Map<String,Object> params) ;
    }
}
