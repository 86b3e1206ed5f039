package com.apptimize;

import java.lang.reflect.Method;

class ViewCallbackHandler extends HookCallback {
    final ViewHooks this$0;

    ViewCallbackHandler(ViewHooks outer) {
        super();
        this$0 = outer;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        ViewHooks.handleCallback(this$0, thisObject);
    }
}
