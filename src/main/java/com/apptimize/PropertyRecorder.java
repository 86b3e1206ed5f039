/*
 * Records string pairs per hooked object: the first call for an object creates its inner map, and
 * each call stores the second argument under the first, overwriting any earlier value for that
 * key.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class PropertyRecorder extends HookCallback {
    final EventRecorder recorder;
    final Map properties;

    PropertyRecorder(EventRecorder recorder, Map properties) {
        super();
        this.recorder = recorder;
        this.properties = properties;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        if(!properties.containsKey(thisObject)) {
            properties.put(thisObject, new HashMap());
        }
        ((Map)properties.get(thisObject)).put((String)args[0], (String)args[1]);
    }
}
