package com.apptimize;


class SubmitRequestTask implements Runnable {
    SubmitRequestTask(SyncSession session, EventRecord<?,?> request, Priority priority) {
    }
    public void run() {}
}
