package com.apptimize;

// SyncSession's flush: records are held in its queue until retireQueued() commits them.
class SessionFlushTask implements Runnable {
    private final SyncSession session;

    SessionFlushTask(SyncSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        // Only marks the flush pending; nothing is sent from here.
        SyncSession.accessSetFlushPending(session, true);
    }
}
