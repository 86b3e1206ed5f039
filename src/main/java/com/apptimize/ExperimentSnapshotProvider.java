/*
 * Supplies a map of experiment data keyed by Long by running ExperimentFetchCallback synchronously
 * on the core object held by Apptimize.coreHolder; the callback gets this provider and writes its
 * result into an AtomicReference.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class ExperimentSnapshotProvider extends DescribedValue<Map<Long, Map<String, Object>>> {
    final ApptimizeOptions options;

    ExperimentSnapshotProvider(final ApptimizeOptions options) {
        super();
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> get() {
        AtomicReference<Map<Long, Map<String, Object>>> out = new AtomicReference<>(null);

        Apptimize.coreHolder.get().runSynchronously(new ExperimentFetchCallback(this, out));

        // Null unless the callback stored a map.
        return out.get();
    }
}
