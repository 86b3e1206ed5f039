package com.apptimize;

import java.util.Map;

/**
 * Told each time the request queue has applied a request; the snapshot is null when it did not change.
 */
public interface Observer {
    /**
     * Implementations must accept a null snapshot.
     */
    void onResult(int token, Scope2 scope, ExperimentSnapshot snapshot, Map<Integer, Integer> optinCounts);
}
