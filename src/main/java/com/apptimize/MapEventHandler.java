package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MapEventHandler extends HookCallback {
    final Payload source;
    final EventRecorder this$0;

    MapEventHandler(EventRecorder outer, Payload source) {
        super();
        this$0 = outer;
        this.source = source;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        String event = (String) args[0];
        Map<String, Object> logParams = (Map<String, Object>) args[1];
        if (logParams == null) {
            logParams = new HashMap<>();
        }
        this$0.eventSink.onEvent(event, source, logParams);
    }
}
