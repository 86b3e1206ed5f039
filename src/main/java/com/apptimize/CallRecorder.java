package com.apptimize;

import java.lang.reflect.Method;

/**
 * Logs the app's own calls that change an overridden property.
 */
class CallRecorder {
    static void record(BindingKey key, Method method) {
        // The message is the key's name followed directly by the method name.
        Logger.verbose(ViewTracker.tag, key.getName() + method.getName());
    }
}
