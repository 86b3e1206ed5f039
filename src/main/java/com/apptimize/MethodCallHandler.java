package com.apptimize;

import java.lang.reflect.Method;

abstract class MethodCallHandler {
    abstract void invoke(Method method, Object target, Object[] args) ;
}
