package com.apptimize;


class ConfigListener implements Runnable {
    ConfigListener(LocalStore store) {
    }
    public void run() {}
}
