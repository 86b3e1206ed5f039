package com.apptimize;

import java.lang.reflect.Method;

abstract class HookCallback {
    public void handle(Method method, Object thisObject, Object[] args) {}
    public void handleResult(Method method, Object thisObject, Object[] args, Object result) {}
}
