/*
 * Callbacks for one fragment, passed as an untyped Object, with its activity or its view where a
 * callback takes one.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface LifecycleListener {
    void onActivity(Object fragment, Activity activity) ;
    void onStart(Object fragment) ;
    void onStop(Object fragment) ;
    void onResume(Object fragment) ;
    void onView(Object fragment, View view) ;
}
