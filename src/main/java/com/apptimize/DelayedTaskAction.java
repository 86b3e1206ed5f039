package com.apptimize;


class DelayedTaskAction implements Runnable {
    DelayedTaskAction(DelayedTask task) {
    }
    public void run() {}
}
