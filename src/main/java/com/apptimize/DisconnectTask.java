package com.apptimize;


class DisconnectTask implements Runnable {
    DisconnectTask(WebSocketClient client) {
    }
    public void run() {}
}
