package com.apptimize;


class ConnectTask implements Runnable {
    ConnectTask(WebSocketClient client) {
    }
    public void run() {}
}
