package com.apptimize;

import java.util.Set;

class RetireQueuedTask implements Runnable {
    RetireQueuedTask(SyncSession session, Set<Payload> payloads) {
    }
    public void run() {}
}
