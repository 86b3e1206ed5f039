/*
 * When run, schedules on the recorder an ActivityWindowCallback built from this task, which holds
 * the engine and the recorder.
 */
package com.apptimize;

class SchedulerRunnable extends BaseRunnable {
    final Engine engine;
    final Recorder scheduler;

    SchedulerRunnable(final Engine engine, final Recorder scheduler) {
        this.engine = engine;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new ActivityWindowCallback(this));
    }
}
