/*
 * A binding hook taking a method and a store; bind here does nothing.
 */
package com.apptimize;

import java.lang.reflect.Method;

class RootNode {
    void bind(Method method, ActivityTracker.Store store) {}
}
