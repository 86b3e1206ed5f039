package com.apptimize;

import org.json.JSONObject;

class BatchEntry extends JSONObject {
    BatchEntry(SyncController owner, Long id, NodeJsonSource entry, Bucket bucket) {
    }
}
