/*
 * Adapts an activity callback to the engine by passing each activity it receives straight to
 * Engine.handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityEventForwarder extends ActivityCallback {

    final Engine engine;

    ActivityEventForwarder(final Engine engine) {
        this.engine = engine;
    }

    @Override
    public void run(Activity activity) {
        engine.handleActivity(activity);
    }

}
