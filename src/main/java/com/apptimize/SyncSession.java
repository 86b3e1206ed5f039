/*
 * Turns incoming event records into numbered, timestamped stored events for the upload queue. Its
 * public entry points mostly post task objects to context.worker; those tasks reach the private
 * handlers through the static access methods, and the handlers share unsynchronized counters and
 * the holding queue. enqueue stamps each record with the current user and a strictly increasing
 * timestamp, then either holds it while a flush is pending or commits it with the next sequence
 * number. loadState, posted from the constructor, seeds the counters from the last stored event.
 * uploadBatch removes uploaded events, recounts what is pending, appends a server-time record and
 * merges the store back into the upload queue.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;
import android.text.format.DateUtils;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class SyncSession implements SessionSink {
    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "" };
        String[] table = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            table[index] = decode(encoded[index]);
        }
        STRINGS = table;
    }

    /**
     * Refers to this same object and is handed out through accessSink.
     */
    private final SessionSink sink = this;

    /**
     * Written under the lock in stop but read unlocked by changeUser, handleRequest and
     * insertClockAdjustment; volatile makes the write visible to those reads.
     */
    private volatile boolean stopped;

    final SdkContext context;

    /**
     * Highest timestamp given out so far; assignTimestamp keeps each new one above it, and only
     * insertClockAdjustment moves it down.
     */
    private long lastTimestamp = 0;
    /**
     * Last sequence number assigned; commit gives the next record this value plus one.
     */
    private long sequenceNumber = 0;
    /**
     * Committed events counted against the 1000 limit in canEnqueue; recomputed from storage in
     * uploadBatch.
     */
    private int pendingCount = 0;
    /**
     * Once set, canEnqueue refuses everything until uploadBatch finds no pending events left.
     */
    private boolean overflowed = false;
    private String currentId = null;
    /**
     * Can differ from currentId when the limit blocked a user change; uploadBatch retries the
     * change.
     */
    private String requestedUserId = null;
    /**
     * Holds at most one outstanding waitForIdle latch at a time.
     */
    private AtomicReference<CountDownLatch> pendingLatch = new AtomicReference<CountDownLatch>(null);
    private boolean lastWasFailure = false;
    /**
     * Last attribute map seen; null until loaded or set by the first request.
     */
    private Map<String,Object> attributes;

    // While flushPending is set, incoming records are held in the internal queue
    // until sendQueued() commits them.
    private boolean flushPending = false;
    private List<EventRecord> queue = new ArrayList<EventRecord>();

    private Handler handler;

    SyncSession(SdkContext context) {
        this.context = context;
        // State is loaded only when the thread guard reports availability; otherwise the counters
        // start at zero and the ids stay null.
        scheduleLoad();
    }

    // Decodes an entry of the encoded message table.
    private static String decode(String encoded) {
        char[] buffer = encoded.toCharArray();
        int pos = 0;
        while (pos < buffer.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 67;
                    break;
            }
            buffer[pos] = (char) (buffer[pos] ^ key);
            pos++;
        }
        return new String(buffer).intern();
    }

    @Override
    public synchronized void stop() {
        // Repeated calls do nothing, so shutdown runs only once.
        if (!stopped) {
            stopped = true;
            context.uploadQueue.shutdown();
        }
    }

    @Override
    public synchronized boolean isStopped() {
        return stopped;
    }

    @Override
    public void waitForIdle() {
        CountDownLatch latch = new CountDownLatch(1);
        // When a latch is already outstanding, the new one is discarded and no task is posted.
        if (pendingLatch.compareAndSet(null, latch)) {
            context.worker.post(new WaitForIdleTask(this, latch));
        }
    }

    @Override
    public void releaseWait() {
        // Clearing the reference makes a second release do nothing and lets the next waitForIdle
        // install a fresh latch.
        CountDownLatch latch = pendingLatch.getAndSet(null);

        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void setUserId(final String userId) {
        context.worker.post(new ChangeUserTask(this, userId));
    }

    @Override
    public void submitRequest(final EventRecord<?,?> request, final Priority priority) {
        context.worker.post(new SubmitRequestTask(this, request, priority));
    }

    @Override
    public void processResponses(final List<JSONObject> responses, final HttpURLConnection connection) {
        context.worker.post(new ProcessResponsesTask(this, responses, connection));
    }

    private void scheduleLoad() {
        if (context.environment.threadGuard().isAvailable()) {
            context.worker.post(new LoadStateTask(this));
        }
    }

    private void loadState() {
        // Disk writes are allowed while the database is read, and the previous policy is restored
        // in the finally block even if reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            EventSource source = context.storage.getDatabase().getEventSource();
            try {
                JSONObject last = source.readLast();
                int count = source.readCount();
                source.commit();
                // An empty store leaves every counter at zero and both ids null.
                if (last != null) {
                    sequenceNumber = StoredEvent.getId(last);
                    lastTimestamp = StoredEvent.timestampOf(last);
                    attributes = Collections.unmodifiableMap(new HashMap<String,Object>(StoredEvent.attributesOf(last)));
                    pendingCount = count;

                    currentId = StoredEvent.userIdOf(last);
                    // Matching the ids keeps uploadBatch from retrying a user change after a load.
                    requestedUserId = currentId;
                }
            } catch (JSONException e) {
                Logger.error(SdkContext.LOG_TAG, STRINGS[6], e);
            } finally {
                source.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private void changeUser(final String userId) {
        if (stopped) return;

        requestedUserId = userId;
        // Two slots are needed, one for the label record and one for the change record; if the
        // limit blocks them, currentId stays the same and requestedUserId keeps the target for a
        // later retry.
        if (! ConditionUtil.areEqual(currentId,userId) && canEnqueue(2)) {
            LabelledBuilder label = TrackRequest.create();
            label.setLabel(userId);
            context.prepare(label);
            // Enqueued before currentId changes, so this record is stamped with the old user; the
            // change record that follows carries the new user and the previous id.
            enqueue(label);

            String previous = currentId;
            currentId = userId;

            UserChangeBuilder change = UserChangeFactory.create();
            change.setPreviousUserId(previous);
            context.prepare(change);
            enqueue(change);
        }
    }

    private void handleRequest(EventRecord<?,?> request, Priority priority) {
        context.environment.threadGuard().check();

        if (stopped) return;

        // Runs before the failure filter, so even a dropped repeated failure updates the stored
        // attributes.
        checkAttributes(request);

        boolean isFailure = request.getType() == ApptimizeContext.FAILURE;

        // A failure directly after another failure is dropped; any other request type in between
        // resets the flag.
        if (isFailure && lastWasFailure) {
            Logger.warning(SdkContext.LOG_TAG, STRINGS[5]);
            return;
        }

        // Updated before the limit check, so a refused request still counts toward failure
        // tracking.
        lastWasFailure = isFailure;

        // Two slots cover the request and a clock adjustment that adjustClock may add.
        if (! canEnqueue(2)) return;

        adjustClock(request);
        enqueue(request);

        if (priority == Priority.IMMEDIATE) {
            context.uploadQueue.scheduleUpload();
        }
    }

    private void enqueue(EventRecord<?,?> request) {
        request.setUserId(currentId);
        assignTimestamp(request);
        // A held record already has its user and timestamp, but gets its sequence number only when
        // sendQueued commits it.
        if (flushPending) {
            queue.add(request);
            return;
        }
        commit(request);
    }

    private void commit(EventRecord<?,?> request) {
        // Sequence numbers run on from the loaded value; after a load ending at id 41, the next
        // commit gets 42.
        request.setSequenceNumber(sequenceNumber + 1);
        ++sequenceNumber;
        context.uploadQueue.add(request.toStoredEvent());
        ++pendingCount;
    }

    private void checkAttributes(EventRecord<?,?> request) {
        context.environment.threadGuard().check();
    	Map<String, Object> attr = request.getAttributes();
    	// Attributes that change outside an ATTRIBUTE_UPDATE are only logged; the map is replaced
    	// either way.
    	if( attributes != null && !ConditionUtil.areEqual(attr, attributes) && request.getType() != ApptimizeContext.ATTRIBUTE_UPDATE) {
    		Logger.info(SdkContext.LOG_TAG, STRINGS[7]);
    		
    	}
        attributes = attr;
    }

    private boolean canEnqueue(int count) {
        // The limit counts committed, held and requested records together: 997 pending, 1 held and
        // a request of 2 gives 1000 and is allowed, while a request of 3 is refused.
        if ((pendingCount + queue.size() + count) <= 1000 && !overflowed) return true;

        // limit reached, don't enqueue

        if (overflowed) return false;

        // Only the first refusal adds an overflow record, and it goes through enqueue directly, so
        // it is not checked against the limit.
        OverflowRequest req = OverflowFactory.create();
        context.prepare(req);
        req.setPendingCount(pendingCount + queue.size());
        enqueue(req);
        overflowed = true;
        return false;
    }

    private void adjustClock(EventRecord<?, ?> request) {
        // Triggers when the client time is at least a minute behind: with a last timestamp of
        // 100000, a client time of 40000 is at or below the 40000 threshold.
        if (request.getClientTime() <= lastTimestamp - DateUtils.MINUTE_IN_MILLIS) {
            insertClockAdjustment(request.getClientTime(), request.getTimestamp());
        }
    }

    private void assignTimestamp(EventRecord<?,?> request) {
        // With a last timestamp of 700, a client time of 500 is stamped 701, so timestamps never
        // repeat or go backwards.
        if (request.getClientTime() > lastTimestamp) {
            request.setTimestamp(request.getClientTime());
            lastTimestamp = request.getClientTime();
        } else {
            request.setTimestamp(lastTimestamp + 1);
            ++lastTimestamp;
        }
    }

    private void insertClockAdjustment(long fixedTime, long originalTime) {
        if (stopped) return;
        ClockAdjustmentRequest request = ClockAdjustmentFactory.create();
        context.prepareClockAdjustment(request);
        // Fix properties of request here, before lastTimestamp changes
        request.setFixedTime(fixedTime);
        request.setOriginalTime(originalTime);
        request.setTimeSource(context.timeSource);
        // Then set the rest of the properties of request and move lastTimestamp
        request.setPreviousTimestamp(lastTimestamp + 1).setAdjustedTime(fixedTime);
        lastTimestamp = fixedTime - 1;
        enqueue(request);
    }

    public void uploadBatch(final List<JSONObject> list, final HttpURLConnection connection) {
        boolean commitChanges = false;

        context.environment.threadGuard().check();

        // An empty batch changes nothing and skips the database.
        if (list.size() == 0) {
            return;
        }

        // Kept so that an overflow reset can be undone if the merge fails before commit.
        boolean oldOverflowState = overflowed;

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            DataStore store = context.storage.getDatabase();

            // Locking the upload queue keeps its size and contents fixed while entries are
            // removed, recounted and merged.
            synchronized(context.uploadQueue) {
                BatchSource source = store.getBatchSource();
                try {
                    source.removeAll(list);

                    // Pending is what the store still holds plus what the in-memory queue holds;
                    // reaching zero clears the overflow block.
                    pendingCount = source.readCount() + context.uploadQueue.size();
                    if (pendingCount == 0) {
                        overflowed = false;
                    }

                    // One slot is needed for the server-time record that describes this batch.
                    if (canEnqueue(1)) {
                        enqueue(createServerTimeRecord(list, connection));
                    }

                    // Retries a user change that the limit blocked earlier.
                    if (! ConditionUtil.areEqual(requestedUserId,currentId)) {
                        changeUser(requestedUserId);
                    }

                    context.uploadQueue.merge(source);
                    source.commit();
                    commitChanges = true;
                } finally {
                    source.close();
                    if (commitChanges) {
                        context.uploadQueue.finishMerge();
                    } else {
                        // Reached only when an exception skipped the commit; the exception still
                        // propagates after the cleanup.
                        overflowed = oldOverflowState;
                    }
                    // Recomputed from context in both outcomes, replacing the count taken inside
                    // the try block.
                    pendingCount = context.pendingCount();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private EventRecord<?,?> createServerTimeRecord(List<JSONObject> list, HttpURLConnection connection) {
        context.environment.threadGuard().check();
        long start = -1;
        long end = -1;
        long serverTime = -1;
        try {
            // The batch's first and last ids mark the range it covers; both stay -1 when they
            // cannot be read.
            start = StoredEvent.getId(list.get(0));
            end = StoredEvent.getId(list.get(list.size() - 1));
        } catch (JSONException e) {
            Logger.error(SdkContext.LOG_TAG, STRINGS[2], e);
        }

        // serverTime stays -1 when the header is missing or cannot be parsed, and the record is
        // still built.
        String dateStr = connection.getHeaderField(STRINGS[1]);
        if (dateStr == null) {
            Logger.debug(SdkContext.LOG_TAG, STRINGS[4]);
        } else {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(STRINGS[0]);
                serverTime = dateFormat.parse(dateStr).getTime();
            } catch (ParseException e) {
                Logger.warning(SdkContext.LOG_TAG, STRINGS[3] + dateStr, e);
            }

        }
        ServerTimeRequest record = ServerTimeFactory.create();
        context.prepare(record);
        return record.setServerTime(serverTime).setFirstSequence(start).setLastSequence(end);
    }

    @Override
    public void flush() {
        context.worker.post(new SessionFlushTask(this));
    }

    @Override
    public void retireQueued(final Set<Payload> payloads) {
        context.worker.post(new RetireQueuedTask(this, payloads));
    }

    private void sendQueued(final Set<Payload> payloads) {
        // Acts only once per pending flush, and clears the flag first so later enqueues commit
        // directly.
        if (! flushPending) return;
        flushPending = false;
        for (EventRecord queued : queue) {
            Payload payload = queued.getPayload();
            // Records with no payload, or whose payload is in the given set, are committed; all
            // others are dropped when the queue is cleared.
            if (payload == null || payloads.contains(payload)) {
                commit(queued);
            }
        }

        queue.clear();
        // An upload is scheduled even when nothing was committed.
        context.uploadQueue.scheduleUpload();
    }

    private void ensureHandlerThread() {
        // Returns at once when handler threads are disabled, without waiting for anything.
        if (!SdkContext.handlerThreadEnabled) return;
        // The thread and its handler are created once and reused.
        if (handler == null) {
            SessionHandlerThread handlerThread = new SessionHandlerThread(this);
            handlerThread.start();
            handler = new Handler(handlerThread.getThreadLooper());
        }
        // flush all outstanding runnables
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new LatchReleaseTask(this, latch));
        try {
            // Blocks until the posted task runs; because the handler runs posts in order, every
            // runnable posted before it has finished by then.
            latch.await();
        } catch (InterruptedException ignored) {}
    }

    // Accessors used by the task classes.

    static void accessEnsureHandlerThread(SyncSession session) {
        session.ensureHandlerThread();
    }

    static AtomicReference<CountDownLatch> accessPendingLatch(SyncSession session) {
        return session.pendingLatch;
    }

    static void accessChangeUser(SyncSession session, String userId) {
        session.changeUser(userId);
    }

    static void accessHandleRequest(SyncSession session, EventRecord request, Priority priority) {
        session.handleRequest(request, priority);
    }

    static void accessLoadState(SyncSession session) {
        session.loadState();
    }

    static boolean accessSetFlushPending(SyncSession session, boolean flushPending) {
        session.flushPending = flushPending;
        // Returns the value passed in, not the previous one.
        return flushPending;
    }

    static void accessSendQueued(SyncSession session, Set payloads) {
        session.sendQueued(payloads);
    }

    static SessionSink accessSink(SyncSession session) {
        return session.sink;
    }

}
