package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Told when HttpConnector.fetchConnection gets no connection to return.
 */
public interface ConnectionCallback {
    /**
     * connection is null when the request was skipped or the answer was not modified.
     */
    void onFailure(HttpURLConnection connection);
}
