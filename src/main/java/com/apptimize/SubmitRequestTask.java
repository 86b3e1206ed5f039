/*
 * Holds one request and its priority, and hands both to the session's request handling only when
 * run is called, on whatever thread executes it.
 */
package com.apptimize;

class SubmitRequestTask implements Runnable {
    private final SyncSession session;
    private final EventRecord<?,?> request;
    private final Priority priority;

    SubmitRequestTask(SyncSession session, EventRecord<?,?> request, Priority priority) {
        this.session = session;
        this.request = request;
        this.priority = priority;
    }

    @Override
    public void run() {
        SyncSession.accessHandleRequest(session, request, priority);
    }
}
