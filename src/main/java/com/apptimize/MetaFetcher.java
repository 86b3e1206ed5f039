package com.apptimize;

import java.lang.reflect.Method;

class MetaFetcher {
    MetaFetcher(Object target) {
    }
    MetaFetcher withMethod(String name, Method method) { return null; }
    MetaFetcher bind(String name, Method method) { return null; }
    MetaFetcher bindJob(String name, Method method) { return null; }
    ConfigFetcher build(SdkSettings.ExecutionContext context) { return null; }
    ConfigFetcher build(ApptimizeSettings.ThreadGuard guard) { return null; }
    ConfigFetcher buildFetcher(ApptimizeSettings.TimerExecutor executor) { return null; }
}
