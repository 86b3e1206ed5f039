/*
 * Hook callback that stores the hooked call's first argument as an attribute value on the
 * recorder's event sink, under the namespace and attribute name fixed at construction.
 */
package com.apptimize;

import java.lang.reflect.Method;

class AttributeHandler extends HookCallback {
    final EventRecorder recorder;
    final KeyPrefix namespace;
    final String attribute;

    AttributeHandler(EventRecorder recorder, KeyPrefix namespace, String attribute) {
        super();
        this.recorder = recorder;
        this.namespace = namespace;
        this.attribute = attribute;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        recorder.eventSink.setAttribute(namespace, attribute, args[0]);
    }
}
