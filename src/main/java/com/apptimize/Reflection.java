package com.apptimize;

import java.lang.reflect.Method;

class Reflection {
    static Method findMethod(String name, Class<?> type, Object unknown, int position) { return null; }
}
