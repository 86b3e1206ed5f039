/*
 * Defers the engine's handling of one activity: when run, it passes the stored activity to
 * Engine.handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbackRunnable extends BaseRunnable {
    final Engine engine;
    final Activity activity;

    ActivityCallbackRunnable(final Engine engine, final Activity activity) {
        this.engine = engine;
        this.activity = activity;
    }

    @Override
    public void run() {
        engine.handleActivity(activity);
    }
}
