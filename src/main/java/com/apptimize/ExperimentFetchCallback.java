package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * Gives the enrolled variants' info by experiment id.
 */
class ExperimentFetchCallback implements Runnable {
    private final AtomicReference<Map<Long, Map<String, Object>>> out;

    ExperimentFetchCallback(ExperimentSnapshotProvider owner, AtomicReference<Map<Long,Map<String,Object>>> out) {
        this.out = out;
    }

    public void run() {
        ExperimentSnapshot snapshot = Apptimize.coreHolder.get().requestQueue.getSnapshot();
        if (snapshot == null) {
            return;
        }
        Map<Long, Map<String, Object>> info = new HashMap<>();
        try {
            for (ExperimentInfo variant : snapshot.findExperiments(snapshot.getActiveIds())) {
                info.put(variant.getExperimentId(), JsonUtils.<String, Object>toMap(variant.toJson()));
            }
        } catch (JSONException e) {
            Logger.error(Apptimize.LOG_TAG, ExperimentSnapshot.className, e);
            return;
        }
        out.set(info);
    }
}
