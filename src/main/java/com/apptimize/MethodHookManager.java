package com.apptimize;

import java.lang.reflect.Method;

class MethodHookManager {
    static void stopRecording() {}
    static void startRecording() {}
    static boolean isInitialized() { return false; }
    static void releaseDelegate() {}
    static boolean canHook() { return false; }
    static void addListenerWithArgs(Method method, HookCallback callback) {}
    static void addListenerIfAbsent(Method method, HookCallback callback) {}
    static Object invokeHooked(Object thisObject, Method method, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8) { return null; }
}
