/*
 * Runs a scheduled task's runnable while the recorder's thread field points at the current thread,
 * with Describer start and end hooks around the run. The earlier thread value is restored
 * afterwards.
 */
package com.apptimize;

class ThreadTrackingRunnable extends BaseRunnable {
    final ScheduledRunnable scheduled;

    ThreadTrackingRunnable(final ScheduledRunnable scheduled) {
        this.scheduled = scheduled;
    }

    @Override
    public void run() {
        // Locks this wrapper instance, so only runs of the same wrapper exclude each other.
        synchronized(this) {
            final Thread oldThread = scheduled.recorder.thread;
            scheduled.recorder.thread = Thread.currentThread();

            try {
                // hook up the describer hook (if installed) to this task
                if (Describer.listener != null) {
                    Describer.listener.onRunStart(scheduled.runnable);
                }

                scheduled.runnable.run();
            } finally {
                if (Describer.listener != null) {
                    Describer.listener.onRunEnd();
                }

                // restore the previous thread
                scheduled.recorder.thread = oldThread;
            }
        }
    }
}
