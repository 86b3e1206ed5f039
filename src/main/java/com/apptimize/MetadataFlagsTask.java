package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

class MetadataFlagsTask implements Runnable {
    MetadataFlagsTask(MetadataFlagsProvider owner, AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result) {
    }
    public void run() {}
}
