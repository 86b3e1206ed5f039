package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionCapturingListener implements ResponseListener<Void> {
    ConnectionCapturingListener(HttpConnector connector, AtomicReference<HttpURLConnection> connection, ConnectionCallback callback) {
    }
    public void onSkipped() {}
    public void onNotModified() {}
    public void onSuccess(Void result, HttpURLConnection connection) {}
    public void onFailure(HttpURLConnection connection) {}
}
