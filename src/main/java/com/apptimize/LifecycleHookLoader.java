/*
 * Attaches method hooks to up to two classes loaded by name from a given class loader. Each hook
 * is paired with a handler object that is given this loader. The dispatch methods fan each event
 * out, in registration order, to the LifecycleListener objects added through addListener. Hooking
 * is skipped when MethodHookManager reports it cannot hook, and a missing class or method routes
 * through disable, which logs its error only once.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the classes responsible for lifecycle callbacks, if they exist, and hooks their methods.
 */
public class LifecycleHookLoader {
    /**
     * Log entries are tagged with SdkLogger's simple name.
     */
    static final String TAG = SdkLogger.class.getSimpleName();

    // Ensures the disable warning is only logged the first time.
    private boolean reported;

    /**
     * Copy-on-write, so each dispatch loop walks a snapshot and an addListener call made during a
     * dispatch does not disturb it.
     */
    private List<LifecycleListener> listeners;

    public LifecycleHookLoader(ClassLoader classLoader) {
        listeners = new CopyOnWriteArrayList<>();
        reported = false;

        // When hooking is unavailable, the constructor logs and returns before any class is
        // loaded. Listeners can still be added, but this object registers no hook.
        if (!MethodHookManager.canHook()) {
            Logger.debug(TAG, String.format(strings[9]));
            return;
        }

        // Records whether an earlier class in the loop loaded; once one has, later missing classes
        // are passed over silently.
        boolean anySucceeded = false;
        for (String className: new String[] { strings[10], strings[11] }) {
            try {
                Class<?> clazz = classLoader.loadClass(className);
                registerHooks(clazz);
                anySucceeded = true;
            } catch (ClassNotFoundException ex) {

                // A missing class is reported only if no earlier class loaded and its name differs
                // from strings[8]. For example, if the first name fails and is not that entry,
                // disable runs and a warning is logged, and then the second name is still tried.
                if (!anySucceeded && !className.equals(strings[8])) {
                    disable();
                    Logger.warning(TAG, strings[12] + className, ex);
                }
            }
        }
    }



    /**
     * Registers four hooks on the given class: the first through addListenerWithArgs, the other
     * three through addListenerIfAbsent. A NoSuchMethodException stops the remaining
     * registrations, so hooks found before it stay in place and later ones are skipped.
     */
    private void registerHooks(Class<?> fragmentActivity) {
        try {
            MethodHookManager.addListenerWithArgs(
                    ReflectionUtils.findMethod(fragmentActivity, strings[7], Activity.class),
                    new ActivityCreateHook(this));
            MethodHookManager.addListenerIfAbsent(
                    ReflectionUtils.findMethod(fragmentActivity, strings[4]),
                    new ViewCallbackHandler(this));
            MethodHookManager.addListenerIfAbsent(
                    ReflectionUtils.findMethod(fragmentActivity, strings[3]),
                    new ViewActionHandler(this));

            MethodHookManager.addListenerIfAbsent(
                    ReflectionUtils.findMethod(fragmentActivity, strings[6]),
                    new DestroyHook(this));
        } catch (NoSuchMethodException ex) {
            disable();
            Logger.error(TAG, strings[5], ex);
        }
    }

    /**
     * Looks up a method taking LayoutInflater, ViewGroup and Bundle on the object's runtime class,
     * so fragment must be non-null. A missing method runs disable and logs instead of throwing.
     */
    final void hookOnCreateView(Object fragment) {
        // Hooks the view-inflating method of the given object's class.
        try {
            MethodHookManager.addListenerIfAbsent(
                    ReflectionUtils.findMethod(fragment.getClass(), strings[0], LayoutInflater.class, ViewGroup.class, Bundle.class),
                    new ViewTagHandler(this));
        } catch (NoSuchMethodException ex) {
            disable();
            Logger.error(TAG, strings[1], ex);
        }
    }

    /**
     * Logs the error only on the first call; later calls do nothing, and no hook or listener is
     * changed.
     */
    private void disable() {
        if (!reported) {
            Logger.error(TAG, strings[2]);
            reported = true;
        }
    }

    /**
     * Each dispatch method calls the matching callback on every listener in the order they were
     * added, passing the hooked object through unchanged.
     */
    void dispatchActivity(Object o, Activity activity) {
        for (LifecycleListener l : listeners) {
            l.onActivity(o, activity);
        }
    }

    final void dispatchStart(Object o) {
        for (LifecycleListener l : listeners) {
            l.onStart(o);
        }
    }

    void dispatchStop(Object o) {
        for (LifecycleListener l : listeners) {
            l.onStop(o);
        }
    }

    final void dispatchResume(Object o) {
        for (LifecycleListener l : listeners) {
            l.onResume(o);
        }
    }

    void dispatchView(Object o, View view) {
        for (LifecycleListener l : listeners) {
            l.onView(o, view);
        }
    }

    /**
     * A listener added here receives only events dispatched after it joins the list.
     */
    public void addListener(LifecycleListener l) {
        listeners.add(l);
    }

    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "", };
        // Built once at class load, so every strings[i] used above is already decoded when the
        // constructor runs.
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decode(String encoded) {
        // Same scheme as the other string tables but with its own keys, e.g. index 6 gives 6 % 5 =
        // 1 and key 126.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
