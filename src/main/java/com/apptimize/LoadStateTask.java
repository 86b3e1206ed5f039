/*
 * A Runnable that, each time it runs, hands its session to SyncSession.accessLoadState.
 */
package com.apptimize;

class LoadStateTask implements Runnable {
    private final SyncSession session;

    LoadStateTask(SyncSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        SyncSession.accessLoadState(session);
    }
}
