package com.apptimize;


class DrainTask implements Runnable {
    DrainTask(ExperimentRequestQueue owner) {
    }
    public void run() {}
}
