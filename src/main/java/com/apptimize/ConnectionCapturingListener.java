/*
 * Bridges a ConnectionRequest's outcome to its caller. Success writes the connection into the
 * shared reference and does not call the callback. A skipped or not-modified request reports a
 * failure with a null connection, and a real failure passes its connection on.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the connection of a successful ConnectionRequest for HttpConnector.fetchConnection to return;
 * every other outcome goes to the caller's callback.
 */
class ConnectionCapturingListener implements ResponseListener<Void> {
    private final AtomicReference<HttpURLConnection> connection;
    private final ConnectionCallback callback;

    ConnectionCapturingListener(HttpConnector connector, AtomicReference<HttpURLConnection> connection, ConnectionCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void onSkipped() {
        callback.onFailure(null);
    }

    @Override
    public void onNotModified() {
        callback.onFailure(null);
    }

    @Override
    public void onSuccess(Void result, HttpURLConnection connection) {
        // A later success replaces the stored connection.
        this.connection.set(connection);
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        callback.onFailure(connection);
    }
}
