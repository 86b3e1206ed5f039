package com.apptimize;


class ChangeUserTask implements Runnable {
    ChangeUserTask(SyncSession session, String userId) {
    }
    public void run() {}
}
