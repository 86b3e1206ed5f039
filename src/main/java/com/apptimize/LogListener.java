package com.apptimize;

import org.json.JSONObject;

class LogListener {
    static String dispatchQueue;
    LogListener(String userId, WebSocketFactory socketFactory, TransportCallback callback, ApptimizeSettings settings) {
    }
    void onLog(JSONObject envelope) {}
    void connect() {}
    void disconnect() {}
    void resetConnection() {}
    String getHost() { return null; }
    boolean isConnected() { return false; }
    void send(JSONObject message) {}
}
