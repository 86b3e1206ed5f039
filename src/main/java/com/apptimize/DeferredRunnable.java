/*
 * When run, schedules a ForwardingActivityCallback built from this task on the recorder; the
 * engine's activity monitor is captured at construction.
 */
package com.apptimize;

class DeferredRunnable extends BaseRunnable {
    final Engine engine;
    final Recorder scheduler;
    final ActivityMonitor monitor;

    DeferredRunnable(final Engine engine, final Recorder scheduler) {
        this.engine = engine;
        this.scheduler = scheduler;
        this.monitor = engine.monitor;
    }

    @Override
    public void run() {
        scheduler.schedule(new ForwardingActivityCallback(this));
    }
}
