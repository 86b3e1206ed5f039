package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the anonymous user id from the session state on the core thread.
 */
class StringResultTask implements Runnable {
    /**
     * Written here, read by the thread that queued this task.
     */
    private final AtomicReference<String> result;

    /**
     * owner is not kept.
     */
    StringResultTask(StringProvider owner, AtomicReference<String> result) {
        this.result = result;
    }

    public void run() {
        // The reference stays unset if this task never runs.
        result.set(Apptimize.coreHolder.get().sessionState.getAnonymousUserId());
    }
}
