package com.apptimize;

import java.lang.reflect.Method;

/**
 * Finds a method by name and parameter count in a class or its superclasses, or null.
 */
class Reflection {
    /**
     * The class is searched before its superclasses; parameter types are not compared, so of
     * several overloads with the same count the first found is returned.
     */
    static Method findMethod(String name, Class<?> type, Object unknown, int parameterCount) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }
}
