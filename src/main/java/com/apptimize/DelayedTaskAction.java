package com.apptimize;


/**
 * The delayed reconnection of a LogListener, run on its dispatch queue.
 */
class DelayedTaskAction implements Runnable {
    private final DelayedTask task;

    DelayedTaskAction(DelayedTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Reconnects the listener held by the delayed task whenever the queue runs this.
        task.listener.connect();
    }
}
