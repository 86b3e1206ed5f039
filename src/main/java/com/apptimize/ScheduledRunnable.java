/*
 * Running this task does not run the wrapped runnable directly; it dispatches a
 * ThreadTrackingRunnable around itself under the recorder's tag.
 */
package com.apptimize;

/**
 * Task scheduled by the recorder.
 */
class ScheduledRunnable extends BaseRunnable {
    final Recorder recorder;
    final BaseRunnable runnable;

    ScheduledRunnable(final Recorder recorder, final BaseRunnable runnable) {
        this.recorder = recorder;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ThreadDispatcher.dispatch(Recorder.TAG, new ThreadTrackingRunnable(this));
    }
}
