package com.apptimize;


/**
 * A client WebSocket (WebSocketClient): connects in the background, sends text frames, closes.
 */
public interface WebSocketConnection {
    WebSocketCallback getCallback();
    void connect();
    void disconnect();
    /**
     * send takes a message payload, while writeFrame takes bytes that are already a whole frame.
     */
    void send(byte[] data);
    void writeFrame(byte[] frame);
}
