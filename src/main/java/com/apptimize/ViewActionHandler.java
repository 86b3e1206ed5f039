package com.apptimize;

import java.lang.reflect.Method;

class ViewActionHandler extends HookCallback {
    final LifecycleHookLoader this$0;

    ViewActionHandler(LifecycleHookLoader outer) {
        super();
        this$0 = outer;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        this$0.dispatchStart(thisObject);
    }
}
