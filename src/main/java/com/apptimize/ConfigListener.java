package com.apptimize;


/** The delayed write of a {@link LocalStore}: flushes its values to storage. */
class ConfigListener implements Runnable {
    private final LocalStore store;

    ConfigListener(LocalStore store) {
        this.store = store;
    }
    /**
     * Flushes on whichever thread runs this task.
     */
    public void run() { store.flush(); }
}
