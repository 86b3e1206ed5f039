/*
 * Accepts ActivityListeners and tells whether the app is in the background.
 */
package com.apptimize;


public interface LifecycleSource {
    void addListener(ActivityListener listener) ;
    boolean isInBackground() ;
}
