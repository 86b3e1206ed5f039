package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class PropertyRecorder extends HookCallback {
    final EventRecorder this$0;
    final Map val$properties;

    PropertyRecorder(EventRecorder outer, Map properties) {
        super();
        this$0 = outer;
        val$properties = properties;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        if(!val$properties.containsKey(thisObject)) {
            val$properties.put(thisObject, new HashMap());
        }
        ((Map)val$properties.get(thisObject)).put((String)args[0], (String)args[1]);
    }
}
