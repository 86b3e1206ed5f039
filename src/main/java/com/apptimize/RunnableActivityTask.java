/*
 * Runs its stored task when the activity callback fires. The run is bracketed with onRunStart and
 * onRunEnd on Describer's static listener when one is set.
 */
package com.apptimize;

import android.app.Activity;

class RunnableActivityTask extends ActivityCallback {

    final Recorder recorder;

    final TaskRunnable runnable;

    RunnableActivityTask(final Recorder recorder, final TaskRunnable runnable) {
        this.recorder = recorder;
        this.runnable = runnable;
    }

    @Override
    public void run(final Activity activity) {
        try {
            if (Describer.listener != null) {
                Describer.listener.onRunStart(runnable);
            }
            runnable.run();
        } finally {
            if (Describer.listener != null) {
                Describer.listener.onRunEnd();
            }
        }
    }


}
