package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tells whether experiment metadata is available: the request queue holds an enrollment snapshot.
 */
class MetadataFlagsTask implements Runnable {
    private final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result;

    MetadataFlagsTask(MetadataFlagsProvider owner, AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result) {
        this.result = result;
    }

    public void run() {
        // This only adds AVAILABLE. The reference must already hold a mutable set, and earlier
        // flags in it are kept.
        if (Apptimize.coreHolder.get().requestQueue.getSnapshot() != null) {
            result.get().add(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE);
        }
    }
}
