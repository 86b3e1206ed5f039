package com.apptimize;

import java.lang.reflect.Method;

class ReflectionUtils {
    static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException { return null; }
}
