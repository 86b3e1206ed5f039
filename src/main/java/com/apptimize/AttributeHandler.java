package com.apptimize;

import java.lang.reflect.Method;

class AttributeHandler extends HookCallback {
    final EventRecorder this$0;
    final KeyPrefix val$namespace;
    final String val$attribute;

    AttributeHandler(EventRecorder outer, KeyPrefix namespace, String attribute) {
        super();
        this$0 = outer;
        val$namespace = namespace;
        val$attribute = attribute;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        this$0.eventSink.setAttribute(val$namespace, val$attribute, args[0]);
    }
}
