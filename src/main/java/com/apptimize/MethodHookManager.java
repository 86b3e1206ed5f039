package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.SneakyThrows;

/**
 * The listeners of each hooked method. A hooked call enters through ProxyInvoker's trampoline: the
 * listeners hear the call, the original method runs, then the listeners hear its result.
 */
class MethodHookManager {
    private static final String TAG = MethodHookManager.class.getSimpleName();
    private static final Map<Method, List<HookCallback>> listeners = new ConcurrentHashMap<>();
    /**
     * volatile because recording is flipped on one thread and read on every hooked call.
     */
    private static volatile boolean recording = true;
    // set while the SDK itself reaches into the runtime, so that its own calls are not heard
    private static final ThreadLocal<Boolean> delegating = new ThreadLocal<>();

    /** Hooked calls are heard again (the app's own view tree is shown). */
    static void startRecording() {
        recording = true;
    }

    /** Hooked calls run unheard (a preview state is shown). */
    static void stopRecording() {
        recording = false;
    }

    /** Whether any method is hooked; if so, this thread's calls go unheard until releaseDelegate(). */
    static boolean isInitialized() {
        if (listeners.isEmpty()) {
            return false;
        }
        // A true result also marks this thread as delegating. Pair it with releaseDelegate, or
        // this thread's calls stay unheard.
        delegating.set(Boolean.TRUE);
        return true;
    }

    static void releaseDelegate() {
        delegating.remove();
    }

    /** Calls enter through the trampoline, which is always there. */
    static boolean canHook() {
        return true;
    }

    static void addListenerWithArgs(Method method, HookCallback callback) {
        // computeIfAbsent creates each list once even under races. Copy-on-write lets invokeHooked
        // iterate while listeners are added.
        listeners.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()).add(callback);
    }

    /** Adds the callback unless one of its class already listens to the method. */
    static synchronized void addListenerIfAbsent(Method method, HookCallback callback) {
        List<HookCallback> list = listeners.get(method);
        if (list != null) {
            for (HookCallback existing : list) {
                if (existing.getClass() == callback.getClass()) {
                    return;
                }
            }
        }
        addListenerWithArgs(method, callback);
    }

    @SneakyThrows
    static Object invokeHooked(Object thisObject, Method method, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8) {
        // The trampoline always passes eight slots, and the array is cut to the method's arity.
        // For example, a two-parameter method gets {a1, a2}.
        Object[] args = Arrays.copyOf(new Object[] {a1, a2, a3, a4, a5, a6, a7, a8}, method.getParameterTypes().length);

        List<HookCallback> list = listeners.get(method);
        // This is decided once per call, so listeners that heard the call also hear its result
        // even if recording changes meanwhile.
        boolean heard = list != null && recording && delegating.get() == null;
        if (heard) {
            for (HookCallback callback : list) {
                try {
                    callback.handle(method, thisObject, args);
                } catch (RuntimeException e) {
                    Logger.error(TAG, method.getName(), e);
                }
            }
        }

        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(thisObject, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The method's own exception is rethrown unwrapped, and SneakyThrows lets checked
            // exceptions through. Callers see what an unhooked call would throw.
            throw e.getCause();
        }

        // Listeners hear the result only when the method returned normally.
        if (heard) {
            for (HookCallback callback : list) {
                try {
                    callback.handleResult(method, thisObject, args, result);
                } catch (RuntimeException e) {
                    Logger.error(TAG, method.getName(), e);
                }
            }
        }
        return result;
    }
}
