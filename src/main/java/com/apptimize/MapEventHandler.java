/*
 * Hook callback that records a call as an event: the first argument is the event name and the
 * second its parameter map, and both go to the recorder's event sink with the fixed source.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MapEventHandler extends HookCallback {
    final Payload source;
    final EventRecorder recorder;

    MapEventHandler(EventRecorder recorder, Payload source) {
        super();
        this.recorder = recorder;
        this.source = source;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        String event = (String) args[0];
        Map<String, Object> logParams = (Map<String, Object>) args[1];
        // A null map is replaced with an empty one, so the sink always receives a map.
        if (logParams == null) {
            logParams = new HashMap<>();
        }
        recorder.eventSink.onEvent(event, source, logParams);
    }
}
