package com.apptimize;

import android.app.Activity;

/**
 * A task the Recorder runs on the main thread with the activity in front.
 */
abstract class ActivityCallback {
    /**
     * A slow task here holds up the main thread.
     */
    public abstract void run(Activity activity);
}
