/*
 * Holds a set of payloads so the call to SyncSession.accessSendQueued for a session can be posted
 * and run later.
 */
package com.apptimize;

import java.util.Set;

class RetireQueuedTask implements Runnable {
    private final SyncSession session;
    private final Set<Payload> payloads;

    RetireQueuedTask(SyncSession session, Set<Payload> payloads) {
        this.session = session;
        this.payloads = payloads;
    }

    @Override
    public void run() {
        SyncSession.accessSendQueued(session, payloads);
    }
}
