package com.apptimize;

import java.lang.reflect.Method;

class ReflectionHelper {
    static Method[] findMethods(Class<?> type, Class<?> valueType, String... names) { return null; }
}
