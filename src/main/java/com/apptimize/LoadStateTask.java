package com.apptimize;


class LoadStateTask implements Runnable {
    LoadStateTask(SyncSession session) {
    }
    public void run() {}
}
