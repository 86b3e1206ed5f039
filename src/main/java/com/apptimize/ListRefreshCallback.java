package com.apptimize;


class ListRefreshCallback implements Runnable {
    ListRefreshCallback(ListRefreshTask task) {
    }
    public void run() {}
}
