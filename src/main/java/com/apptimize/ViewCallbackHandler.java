/*
 * Hook callback that ignores the method and its arguments and passes only the hooked object to the
 * loader's dispatchStop.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ViewCallbackHandler extends HookCallback {
    final LifecycleHookLoader loader;

    ViewCallbackHandler(LifecycleHookLoader outer) {
        super();
        loader = outer;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        loader.dispatchStop(thisObject);
    }
}
