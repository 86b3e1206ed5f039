package com.apptimize;

import java.lang.reflect.Method;

class ViewCallbackHandler extends HookCallback {
    final LifecycleHookLoader this$0;

    ViewCallbackHandler(LifecycleHookLoader outer) {
        super();
        this$0 = outer;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        this$0.dispatchStop(thisObject);
    }
}
