package com.apptimize;


/**
 * Told what happens on a WebSocketConnection: the handshake done, a text message, the server's close
 * (status code and reason) and a failure of the connection.
 */
public interface WebSocketCallback {
    void onOpen();
    void onMessage(String text);
    /**
     * code is the WebSocket close status code sent by the server.
     */
    void onDisconnect(int code, String reason);
    void onError(Throwable error);
}
