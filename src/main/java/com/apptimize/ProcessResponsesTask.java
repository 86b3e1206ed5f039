/*
 * Wraps a batch of server responses and their connection so the call to SyncSession.uploadBatch
 * can be posted and run later.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

// The server took the records: the session removes them from the store.
class ProcessResponsesTask implements Runnable {
    private final SyncSession session;
    private final List<JSONObject> responses;
    private final HttpURLConnection connection;

    ProcessResponsesTask(SyncSession session, List<JSONObject> responses, HttpURLConnection connection) {
        this.session = session;
        this.responses = responses;
        this.connection = connection;
    }

    @Override
    public void run() {
        // Passes the responses and connection on unchanged; uploadBatch decides what happens to
        // them.
        session.uploadBatch(responses, connection);
    }
}
