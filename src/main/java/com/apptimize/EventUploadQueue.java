package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SdkContext's upload queue. SyncSession adds its records here; after an upload, SyncSession merges the
 * records still queued into the store. An upload sends the stored records and then the queued ones, in
 * order, as one POST through HttpConnector; what the server took goes back to the session, which removes
 * it from the store and reads the server's time from the answer.
 */
class EventUploadQueue {
    // The path of the upload on the server (hidden)
    private static final String UPLOAD_PATH = "";

    private final SdkContext context;
    private final List<StoredEvent> queued = new ArrayList<StoredEvent>();
    /**
     * A single thread, so at most one upload runs at a time.
     */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor(ThreadPools.daemons);
    private HttpConnector connector;
    private SessionSink session;

    EventUploadQueue(SdkContext context) {
        this.context = context;
    }

    synchronized void start(HttpConnector connector, SessionSink session) {
        this.connector = connector;
        this.session = session;
    }

    synchronized void shutdown() {
        uploader.shutdown();
    }

    synchronized void scheduleUpload() {
        // Dropped silently after shutdown, or before start has set a connector.
        if (!uploader.isShutdown() && connector != null) {
            uploader.execute(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
        }
    }

    synchronized void add(StoredEvent record) {
        queued.add(record);
    }

    synchronized int size() {
        return queued.size();
    }

    synchronized void merge(BatchSource source) {
        // Inserts the queued records but keeps them; finishMerge clears them once the merge is
        // done.
        source.insert(queued);
    }

    synchronized void finishMerge() {
        queued.clear();
    }

    void upload() {
        final List<JSONObject> batch = new ArrayList<JSONObject>();
        final List<StoredEvent> sent;
        // Snapshot taken under the lock; the network call below runs without it, so add() is not
        // blocked.
        synchronized (this) {
            // Read only: the stored records stay until the session removes what the server took.
            batch.addAll(context.storage.getDatabase().getEventSource().read());
            sent = new ArrayList<StoredEvent>(queued);
        }
        for (StoredEvent record : sent) {
            try {
                // A record that fails to serialize is logged and left out of the batch.
                batch.add(record.toJson());
            } catch (JSONException e) {
                Logger.error(SdkContext.LOG_TAG, "", e);
            }
        }
        if (batch.isEmpty()) {
            // When nothing is stored or queued, no request is made.
            return;
        }
        connector.postJsonArray(UPLOAD_PATH, new JSONArray(batch).toString(), new ResponseListener<JSONArray>() {
            @Override
            public void onSkipped() {
            }

            @Override
            public void onNotModified() {
            }

            @Override
            public void onSuccess(JSONArray result, HttpURLConnection connection) {
                synchronized (EventUploadQueue.this) {
                    // Only the records sent are removed; ones added during the upload stay queued.
                    queued.removeAll(sent);
                }
                // The session gets the whole batch, stored records first, so it can remove from
                // the store what the server took.
                session.processResponses(batch, connection);
            }

            // On failure the records stay queued and stored for the next upload.
            @Override
            public void onFailure(HttpURLConnection connection) {
            }
        });
    }
}
