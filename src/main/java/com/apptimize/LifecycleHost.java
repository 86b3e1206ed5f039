/*
 * A host to which an ActivityCallbacks object is registered.
 */
package com.apptimize;

public interface LifecycleHost {
    void register(ActivityCallbacks callback);
}
