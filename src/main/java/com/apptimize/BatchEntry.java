package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the batch SyncController sends to the editor: an experiment node's id and its child nodes
 * for the bucket.
 */
class BatchEntry extends JSONObject {
    // the keys are hidden strings, empty like every decoded string here
    private static final String idKey = "";
    private static final String nodesKey = "";

    BatchEntry(SyncController owner, Long id, NodeJsonSource entry, Bucket bucket) throws JSONException {
        // With org.json, putting a null id removes the key rather than storing null.
        put(idKey, id);
        put(nodesKey, entry.getChildNodes(bucket));
    }
}
