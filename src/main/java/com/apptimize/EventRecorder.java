package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the events and attributes that the hook handlers catch and hands them to its sink.
 */
class EventRecorder {
    static final String TAG = EventRecorder.class.getSimpleName();

    final TimedEventSink eventSink;

    EventRecorder(TimedEventSink eventSink) {
        this.eventSink = eventSink;
    }

    void record(String name, Payload payload, Map<String,String> attributes) {
        // Copied into a new map, so the sink can change it without touching the caller's; a null
        // map throws.
        eventSink.onEvent(name, payload, new HashMap<String,Object>(attributes));
    }
}
