/*
 * Runs an activity callback against the expected activity fixed at construction, bracketed by the
 * Describer listener's start and end hooks when a listener is installed.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Executes the specified task.
 */
class TaskRunnable extends BaseRunnable {
    final Recorder recorder;
    final ActivityCallback taskToRun;
    final Activity expectedActivity;

    TaskRunnable(final Recorder recorder, final ActivityCallback toRun, final Activity expectedActivity) {
        this.recorder = recorder;
        this.taskToRun = toRun;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        try {
            // hook up the describer hook (if installed) to this task
            if (Describer.listener != null) {
                Describer.listener.onRunStart(taskToRun);
            }

            taskToRun.run(expectedActivity);
        } finally {
            // Inside finally, so the end hook fires even when the callback throws.
            if (Describer.listener != null) {
                Describer.listener.onRunEnd();
            }
        }
    }
}
