package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Told how a request of HttpConnector ended: skipped (offline), not modified (304), a parsed answer (200)
 * or a failure (any other answer or an I/O error; the connection is null when none was opened).
 */
public interface ResponseListener<T> {
    /**
     * onSkipped and onNotModified carry no connection; only a 200 answer reaches onSuccess.
     */
    void onSkipped();
    void onNotModified();
    void onSuccess(T result, HttpURLConnection connection);
    void onFailure(HttpURLConnection connection);
}
