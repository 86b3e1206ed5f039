package com.apptimize;


class WriteFrameTask implements Runnable {
    WriteFrameTask(WebSocketClient client, byte[] buffer) {
    }
    public void run() {}
}
