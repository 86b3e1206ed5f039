/*
 * Public interface for a type that takes a LifecycleCallback listener.
 */
package com.apptimize;


public interface ActivityLifecycle {
    void setLifecycleListener(LifecycleCallback listener) ;
}
