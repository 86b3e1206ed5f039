/*
 * A hook callback that passes each hooked call's receiver object to the loader's dispatchResume.
 */
package com.apptimize;

import java.lang.reflect.Method;

class DestroyHook extends HookCallback {
    final LifecycleHookLoader loader;

    DestroyHook(LifecycleHookLoader loader) {
        this.loader = loader;
    }

    @Override
    public void handle(Method method, Object thisObject, Object[] args) {
        loader.dispatchResume(thisObject);
    }
}
