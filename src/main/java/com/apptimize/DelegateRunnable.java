package com.apptimize;

/**
 * Hands the runnable to the recorder to run directly.
 */
class DelegateRunnable extends BaseRunnable {
    final Recorder recorder;
    final BaseRunnable runnable;

    DelegateRunnable(final Recorder recorder, final BaseRunnable runnable) {
        this.recorder = recorder;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        recorder.runDirect(runnable);
    }
}
