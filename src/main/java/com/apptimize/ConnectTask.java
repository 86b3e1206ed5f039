package com.apptimize;


/**
 * Runs a WebSocketClient's connection in the background: the handshake, then reading frames until the
 * server closes. A failure on the way is handed to the callback.
 */
class ConnectTask implements Runnable {
    private final WebSocketClient client;

    ConnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // Throwable is caught so that no error escapes the background thread; it is logged, then
        // handed to the callback.
        try {
            client.sendHandshake();
        } catch (Throwable thrown) {
            Logger.error(WebSocketClient.tag, "", thrown);
            client.getCallback().onError(thrown);
        }
    }
}
