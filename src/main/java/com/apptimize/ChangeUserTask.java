/*
 * Defers a user change: running it hands the stored session and user id to
 * SyncSession.accessChangeUser.
 */
package com.apptimize;

class ChangeUserTask implements Runnable {
    private final SyncSession session;
    private final String userId;

    ChangeUserTask(SyncSession session, String userId) {
        this.session = session;
        this.userId = userId;
    }

    @Override
    public void run() {
        SyncSession.accessChangeUser(session, userId);
    }
}
