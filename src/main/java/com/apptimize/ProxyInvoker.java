/*
 * Static entry point that passes the target, the method and eight argument slots unchanged to
 * MethodHookManager.invokeHooked and returns its result.
 */
package com.apptimize;

import java.lang.reflect.Method;

public class ProxyInvoker {
   
    public static Object invoke(Object thisObject, Method method, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
      return MethodHookManager.invokeHooked(thisObject, method, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
   }
   
}
