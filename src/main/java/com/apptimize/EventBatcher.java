/*
 * Buffers StoredEvent objects in memory and writes them to the event store's database in a single
 * batch. start builds the batcher and schedules a BatchFlushTask on the given executor, with 2000
 * ms before the first run and 2000 ms between runs. stop cancels that schedule. add, size and
 * flush check the settings' thread guard and hold the batcher's lock, so the pending list is
 * shared between callers and the scheduled task.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventBatcher {
    private ScheduledFuture<?> scheduledFlush;
    private final EventStore eventStore;
    private ApptimizeSettings settings;

    private final List<StoredEvent> pendingEvents = new LinkedList<StoredEvent>();

    public static EventBatcher start(EventStore eventStore, ApptimizeSettings settings, ScheduledExecutorService executor) {
        EventBatcher batcher = new EventBatcher(eventStore, settings);
        // scheduleWithFixedDelay measures the 2000 ms from the end of one run to the start of the
        // next, so a slow flush delays the next run instead of overlapping it.
        batcher.scheduledFlush = executor.scheduleWithFixedDelay(new BatchFlushTask(settings, batcher), 2000, 2000, TimeUnit.MILLISECONDS);
        return batcher;
    }

    public synchronized void stop() {
        // scheduledFlush is set in start, the only place a batcher is created, so it is non-null
        // here; passing false lets a run already in progress finish.
        scheduledFlush.cancel(false);
    }

    private EventBatcher(EventStore eventStore, ApptimizeSettings settings) {
        this.eventStore = eventStore;
        this.settings = settings;
    }

    public synchronized void add(StoredEvent event) {
        settings.getThreadGuard().checkThread();
        pendingEvents.add(event);
    }

    public synchronized int size() {
        settings.getThreadGuard().checkThread();
        return pendingEvents.size();
    }

    public synchronized void flush() {
        settings.getThreadGuard().checkThread();
        if (!pendingEvents.isEmpty()) {
            // Disk writes are allowed on this thread only for this block. The inner finally closes
            // the batch and the outer one restores the previous policy, even if insert or commit
            // throws.
            StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
            try {
                BatchSource batch = eventStore.getDatabase().getBatchSource();
                try {
                    batch.insert(pendingEvents);
                    batch.commit();
                } finally {
                    batch.close();
                }
            } finally {
                StrictMode.setThreadPolicy(originalPolicy);
            }
            // The list is cleared only after a write that did not throw, so a failed insert or
            // commit leaves the events pending for the next flush.
            pendingEvents.clear();
        }
    }

    /**
     * Inserts the pending events into a batch the caller owns, without committing, closing it or
     * clearing the list, so the events also stay pending here.
     */
    public void flushTo(BatchSource target) {
        settings.getThreadGuard().checkThread();
        if (!pendingEvents.isEmpty()) {
            target.insert(pendingEvents);
        }
    }

    public void clear() {
        settings.getThreadGuard().checkThread();
        pendingEvents.clear();
    }


}
