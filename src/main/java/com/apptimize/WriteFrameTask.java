/*
 * Writes one prepared frame to a WebSocketClient's socket output stream and flushes it, holding
 * the client's lock for the whole write; an IOException goes to the client's callback as onError.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;


/**
 * Writes one frame to a WebSocketClient's socket on its handler thread.
 */
class WriteFrameTask implements Runnable {
    private final WebSocketClient client;
    private final byte[] buffer;

    WriteFrameTask(WebSocketClient client, byte[] buffer) {
        this.client = client;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        synchronized (client.lock) {
            // With no socket the frame is dropped, and no callback is told.
            if (client.socket == null) {
                return;
            }
            try {
                OutputStream out = client.socket.getOutputStream();
                out.write(buffer);
                out.flush();
            } catch (IOException e) {
                client.getCallback().onError(e);
            }
        }
    }
}
