/*
 * Each run() does not flush directly: it posts a second Runnable calling batcher.flush() to the
 * settings' thread guard.
 */
package com.apptimize;

// EventBatcher's periodic flush, run on the core thread.
class BatchFlushTask implements Runnable {
    private final ApptimizeSettings settings;
    private final EventBatcher batcher;

    BatchFlushTask(ApptimizeSettings settings, EventBatcher batcher) {
        this.settings = settings;
        this.batcher = batcher;
    }

    @Override
    public void run() {
        // The guard, not this task's caller, decides when and on which thread the flush happens.
        settings.getThreadGuard().post(new Runnable() {
            @Override
            public void run() {
                batcher.flush();
            }
        });
    }
}
