/*
 * When run, dispatches an ActivityCleanupTask built from this runnable, which carries the recorder
 * and the expected activity, under the recorder's tag.
 */
package com.apptimize;

import android.app.Activity;

class ActivityRunnable extends BaseRunnable {
    final Recorder recorder;
    final Activity expectedActivity;

    ActivityRunnable(final Recorder recorder, final Activity expectedActivity) {
        this.recorder = recorder;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        ThreadDispatcher.dispatch(Recorder.TAG, new ActivityCleanupTask(this));
    }
}
