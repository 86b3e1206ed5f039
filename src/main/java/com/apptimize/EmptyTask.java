package com.apptimize;

/**
 * A task that does nothing on start or stop.
 */
public class EmptyTask extends LifecycleTask {

    /**
     * No-op as this action is not needed.
     */
    @Override
    public void onStop() {
        // No action needed here.
    }

    /**
     * No-op as this action is not needed.
     */
    @Override
    public void onStart() {
        // No action needed here.
    }
}
