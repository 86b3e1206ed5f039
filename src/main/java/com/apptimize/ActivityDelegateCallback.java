/*
 * Adapts an ActivityCallback so that each activity it is run on goes to the engine's
 * handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityDelegateCallback extends ActivityCallback {
    final Engine engine;

    ActivityDelegateCallback(Engine engine) {
        this.engine = engine;
    }

	@Override
	public void run(Activity activity) {
		engine.handleActivity(activity);
	}
}
