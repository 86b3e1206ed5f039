package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds named methods of an owner and, once built on a thread guard, is the proxy that calls them by
 * their bound name on the guard's thread.
 */
class MethodBinder implements ConfigFetcher {
    static final String TAG = MethodBinder.class.getSimpleName();
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();
    private SdkSettings.ThreadGuard guard;

    MethodBinder(Object target) {
        this.target = target;
    }

    MethodBinder bindMethod(String name, Method method) {
        // Lets non-public methods of the owner be invoked later.
        method.setAccessible(true);
        // Binding a name again replaces the earlier method.
        methods.put(name, method);
        return this;
    }

    ConfigFetcher build(SdkSettings.ThreadGuard guard) {
        this.guard = guard;
        return this;
    }

    @Override
    public void call(final String name, final Object... args) {
        final Method method = methods.get(name);
        // An unbound name is ignored and only logged at debug level.
        if (method == null) {
            Logger.debug(TAG, name);
            return;
        }
        // build must have set the guard before this. call returns before the method runs on the
        // guard's thread.
        guard.post(() -> {
            try {
                method.invoke(target, args);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Logger.error(TAG, name, e);
            }
        });
    }

    // The owner's state changed to the given version: the SDK's other processes hear of it through their
    // own instances; a single process has no other instance to tell.
    @Override
    public void publish(ValueSupplier<Long> version) {
        // Only logs the owner.
        Logger.debug(TAG, String.valueOf(target));
    }

    // As publish, naming the bound method that the other instances apply with the given arguments.
    @Override
    public void publishCall(String name, ValueSupplier<Long> version, Object[] args) {
        publish(version);
    }
}
