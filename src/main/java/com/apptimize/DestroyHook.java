package com.apptimize;

import java.lang.reflect.Method;

class DestroyHook extends HookCallback {
    final LifecycleHookLoader this$0;

    DestroyHook(LifecycleHookLoader loader) {
        this$0 = loader;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        this$0.dispatchResume(thisObject);
    }
}
