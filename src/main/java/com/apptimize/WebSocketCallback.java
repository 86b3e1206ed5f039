package com.apptimize;


public interface WebSocketCallback {
    void onOpen() ;
}
