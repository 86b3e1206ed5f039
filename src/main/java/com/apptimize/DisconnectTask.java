package com.apptimize;

import java.io.IOException;


/**
 * Closes a WebSocketClient's socket on its handler thread, after the frames posted before it.
 */
class DisconnectTask implements Runnable {
    private final WebSocketClient client;

    DisconnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // Under the client's lock, so no other thread sees the socket half closed.
        synchronized (client.lock) {
            if (client.socket == null) {
                return;
            }
            try {
                client.socket.close();
            } catch (IOException e) {
                Logger.error(WebSocketClient.tag, "", e);
            }
            // Cleared even after a failed close, so a second run returns early.
            client.socket = null;
        }
    }
}
