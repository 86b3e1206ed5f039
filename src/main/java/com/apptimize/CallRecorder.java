package com.apptimize;

import java.lang.reflect.Method;

class CallRecorder {
    static void record(BindingKey key, Method method) {}
}
