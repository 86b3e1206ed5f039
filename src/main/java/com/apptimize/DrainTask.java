/*
 * A Runnable that drains an ExperimentRequestQueue on whichever thread runs it.
 */
package com.apptimize;

class DrainTask implements Runnable {
    private final ExperimentRequestQueue owner;

    DrainTask(ExperimentRequestQueue owner) {
        this.owner = owner;
    }

    public void run() {
        owner.drainQueue();
    }
}
