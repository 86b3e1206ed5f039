package com.apptimize;

import java.lang.reflect.Method;

class MethodBinder {
    MethodBinder(Object target) {
    }
    MethodBinder withMethod(String name, Method method) { return null; }
    MethodBinder bind(String name, Method method) { return null; }
    MethodBinder bindMethod(String name, Method method) { return null; }
    ConfigFetcher bind(ApptimizeSettings.ThreadGuard guard) { return null; }
    ConfigFetcher build(SdkSettings.ExecutionContext context) { return null; }
    ConfigFetcher build(ApptimizeSettings.ThreadGuard guard) { return null; }
    Dispatcher buildDispatcher(ApptimizeSettings.TimerExecutor executor) { return null; }
}
