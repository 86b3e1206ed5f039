package com.apptimize;


public interface WebSocketConnection {
    WebSocketCallback getCallback() ;
    void connect() ;
    void disconnect() ;
    void send(byte[] data) ;
    void writeFrame(byte[] frame) ;
}
