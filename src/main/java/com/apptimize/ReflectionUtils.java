package com.apptimize;

import java.lang.reflect.Method;

/**
 * Finds a method declared by a class or one of its superclasses, whatever its access.
 */
class ReflectionUtils {
    static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredMethod sees any access but only this class, so each superclass is
                // tried in turn; interfaces are not searched.
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + name);
    }
}
