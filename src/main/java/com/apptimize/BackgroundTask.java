package com.apptimize;


class BackgroundTask implements Runnable {
    BackgroundTask(ServiceManager manager, GuardedTask task) {
    }
    public void run() {}
}
