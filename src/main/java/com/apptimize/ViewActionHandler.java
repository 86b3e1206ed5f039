/*
 * Hook callback that ignores the method and its arguments and passes only the hooked object to the
 * loader's dispatchStart.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ViewActionHandler extends HookCallback {
    final LifecycleHookLoader loader;

    ViewActionHandler(LifecycleHookLoader outer) {
        super();
        loader = outer;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        loader.dispatchStart(thisObject);
    }
}
