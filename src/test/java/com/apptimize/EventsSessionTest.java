/*
 * Tests the event pipeline end to end. SyncSession takes tracked requests, stamps them on the
 * context's worker and puts them in the upload queue. When uploads are started, the queue posts
 * batches to a stub server through HttpConnector, and MemoryStore shows which records stay
 * persisted. The fields are shared within a test, and start() must run before track(), since
 * track() submits through the session it creates. Much of the work happens on the worker or on
 * upload threads, so tests call idle() or poll with awaitStoredIds before they assert.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SdkServer;

// SyncSession queues the tracked records, the upload queue posts them, the store keeps what is left.
@RunWith(RobolectricTestRunner.class)
public class EventsSessionTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SdkContext context = new SdkContext(new ContextState(), new ContextDefaults(), null);
    private final MemoryStore store = new MemoryStore();
    private SyncSession session;

    // The store's rows by id, in memory: the SQLite statements of EventDatabaseHelper are hidden (empty).
    static class MemoryStore implements EventStore, DataStore {
        /**
         * A TreeMap keeps rows sorted by id, so keySet lists ids in ascending order and lastEntry
         * gives the highest id; the tests compare against ordered id lists.
         */
        final TreeMap<Long, JSONObject> rows = new TreeMap<>();
        /**
         * Counts calls to getBatchSource, each one a batch; the batcher test expects exactly one.
         */
        int batches;

        public DataStore getDatabase() { return this; }
        public void reset() { rows.clear(); }
        public EventSource getEventSource() {
            return new EventSource() {
                public DataStore getEventStore() { return MemoryStore.this; }
                public int readCount() { return rows.size(); }
                // Returns a copy of the values, so removeAll can delete rows from the map while a
                // caller still holds this list.
                public List<JSONObject> read() { return new ArrayList<>(rows.values()); }
                // Returns null rather than throwing when the store is empty.
                public JSONObject readLast() { return rows.isEmpty() ? null : rows.lastEntry().getValue(); }
                public String get(String key) { return null; }
                public void commit() {}
                public void close() {}
                // Goes through getBatchSource, so inserts made through an event source are counted
                // as batches too.
                public BatchSource prepareInsert() { return getBatchSource(); }
            };
        }
        public BatchSource getBatchSource() {
            batches++;
            return new BatchSource() {
                public void insert(List<StoredEvent> events) {
                    for (StoredEvent e : events) {
                        // Keyed by the event's id, so inserting an id again replaces its row
                        // instead of adding a second one; a JSON error fails the test.
                        try { rows.put(e.id, e.toJson()); } catch (JSONException x) { throw new AssertionError(x); }
                    }
                }
                public void put(String key, String value) {}
                public void remove(String key) {}
                public void removeAll(List<JSONObject> events) {
                    for (JSONObject e : events) {
                        // The id is read back out of each record; an id with no row is simply not
                        // found, and nothing fails.
                        try { rows.remove(StoredEvent.getId(e)); } catch (JSONException x) { throw new AssertionError(x); }
                    }
                }
                public int readCount() { return rows.size(); }
                public void commit() {}
                public void close() {}
            };
        }
    }

    /**
     * Sets the store on the context before building the session, then waits for the worker so
     * whatever the constructor posted has run.
     */
    private SyncSession start() throws Exception {
        context.storage = store;
        session = new SyncSession(context);
        idle();
        return session;
    }

    /**
     * Posts a countdown to the worker and waits up to 10 seconds for it, so work posted before it
     * has had its turn; a timeout fails the test.
     */
    private void idle() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        context.worker.post(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /**
     * Prepares the request with the given client time and no attributes, then submits it; the
     * builder is returned so a test can read the timestamp the session assigned.
     */
    private LabelledBuilder<?> track(String name, long clientTime, Priority priority) {
        LabelledBuilder<?> event = TrackRequest.create();
        event.setLabel(name);
        event.prepare(clientTime, Collections.<String, Object>emptyMap());
        session.submitRequest(event, priority);
        return event;
    }

    private static List<Long> ids(List<JSONObject> records) throws JSONException {
        List<Long> ids = new ArrayList<>();
        for (JSONObject record : records) ids.add(StoredEvent.getId(record));
        return ids;
    }

    /**
     * Parses an upload body as a JSON array of records and returns their ids in upload order.
     */
    private static List<Long> ids(String upload) throws JSONException {
        JSONArray array = new JSONArray(upload);
        List<JSONObject> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) records.add(array.getJSONObject(i));
        return ids(records);
    }

    @Test
    public void trackedEventsAreUploadedInOrderAndRemovedFromTheStore() throws Exception {
        try (SdkServer server = new SdkServer()) {
            // Every upload is answered with an empty array.
            server.setUploadReply("[]");
            ServerSettings host = new ServerSettings();
            host.host = server.url();
            // lastCheck is static, so it is cleared here to keep a value from an earlier test out
            // of this checker.
            NetworkChecker.lastCheck = null;
            NetworkChecker checker = new NetworkChecker(app, null, new ApptimizeSettings(app, "key", null));
            start();
            // Uploads are started only after start(), because the upload queue is given the
            // session.
            context.startUploads(new HttpConnector(host, new Random(), new StringPair("", ""), "key", context, checker), session);

            long now = context.timer().currentTime();
            track("a", now, Priority.NORMAL);
            track("b", now, Priority.NORMAL);
            track("c", now, Priority.IMMEDIATE);
            // a, b and c get ids 1 to 3, and the IMMEDIATE priority of c sends the batch; the test
            // waits for one upload and a store holding only id 4.
            awaitStoredIds(server, 1, Arrays.asList(4L));
            // the server took 1..3 in order; the store keeps only the server-time record made after it
            assertEquals(Arrays.asList(1L, 2L, 3L), ids(server.uploads().get(0)));

            // Another IMMEDIATE record, which triggers the second upload.
            track("d", now, Priority.IMMEDIATE);
            awaitStoredIds(server, 2, Arrays.asList(6L));
            // the stored record goes first, then the queued one; both leave the store
            assertEquals(Arrays.asList(4L, 5L), ids(server.uploads().get(1)));
            assertEquals(0, context.uploadQueue.size());
        }
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and draining the worker each time, until both the
     * upload count and the ordered stored ids match. It then asserts both, so a timeout reports
     * which one differs.
     */
    private void awaitStoredIds(SdkServer server, int uploads, List<Long> stored) throws Exception {
        for (int i = 0; i < 500 && !(server.uploads().size() == uploads && new ArrayList<>(store.rows.keySet()).equals(stored)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(uploads, server.uploads().size());
        assertEquals(stored, new ArrayList<>(store.rows.keySet()));
    }

    @Test
    public void queueStopsAtTheLimitWithOneOverflowRecord() throws Exception {
        // No uploads are started, so records only accumulate in the queue.
        start();
        // Client times run from 1000 to 2004, each one later than the last.
        for (int i = 0; i < 1005; i++) {
            track("e" + i, 1000 + i, Priority.NORMAL);
        }
        idle();
        // 999 events and the overflow record; what came after is dropped
        assertEquals(1000, context.uploadQueue.size());
    }

    @Test
    public void sameTimeRecordsGetDistinctTimestampsAndABackwardClockIsRecorded() throws Exception {
        start();
        long now = context.timer().currentTime();
        LabelledBuilder<?> a = track("a", now, Priority.NORMAL);
        LabelledBuilder<?> b = track("b", now, Priority.NORMAL);
        idle();
        assertEquals(now, a.getTimestamp());
        // b has the same client time as a, so it is moved one millisecond later.
        assertEquals(now + 1, b.getTimestamp());
        assertEquals(2, context.uploadQueue.size());

        // This is 100000 ms behind a and b, so the clock is seen going backward: the queue grows
        // by c, d and one adjustment record, from 2 to 5.
        track("c", now - 100000, Priority.NORMAL);
        track("d", now - 100000 + 59000, Priority.NORMAL);
        idle();
        // a clock adjustment record goes before c; d lies within a minute of the adjusted clock
        assertEquals(5, context.uploadQueue.size());

        for (int i = 0; i < 2; i++) {
            LabelledBuilder<?> failure = TrackRequest.create();
            // The type is set before context.prepare so the record is stamped as a failure.
            failure.type = ApptimizeContext.FAILURE;
            context.prepare(failure);
            session.submitRequest(failure, Priority.NORMAL);
        }
        idle();
        // a failure right after a failure is dropped
        assertEquals(6, context.uploadQueue.size());
    }

    @Test
    public void flushHoldsRecordsUntilTheirPayloadIsRetired() throws Exception {
        start();
        // After flush, submitted records are held instead of going straight into the upload queue.
        session.flush();
        LabelledBuilder<?> event = TrackRequest.create();
        // This record carries an EVENT payload, which keeps it held until that payload is retired.
        event.payload = Payload.EVENT;
        session.submitRequest(event, Priority.NORMAL);
        track("plain", 1000, Priority.NORMAL);
        idle();
        assertEquals(0, context.uploadQueue.size());

        // With an empty set, the EVENT record stays held and only the plain one is released.
        session.retireQueued(Collections.<Payload>emptySet());
        idle();
        // only the record without a payload is committed
        assertEquals(1, context.uploadQueue.size());
    }

    @Test
    public void batcherWritesItsQueueInOneBatch() throws Exception {
        ApptimizeSettings settings = new ApptimizeSettings(app, "key", null);
        // The batcher gets its own scheduled executor; add is called on the settings' thread
        // guard, as the next lines do.
        EventBatcher batcher = EventBatcher.start(store, settings, Executors.newSingleThreadScheduledExecutor());
        CountDownLatch added = new CountDownLatch(1);
        settings.getThreadGuard().post(() -> {
            for (long id = 1; id <= 3; id++) batcher.add(new StoredEvent(id, new JSONObject()));
            added.countDown();
        });
        assertTrue(added.await(10, TimeUnit.SECONDS));
        // Waits up to about 5 seconds for all three rows to appear.
        for (int i = 0; i < 500 && store.rows.size() < 3; i++) Thread.sleep(10);
        // Extra time for any later write, so the batch count of 1 shows that no second batch
        // followed.
        Thread.sleep(2500);
        batcher.stop();

        assertEquals(Arrays.asList(1L, 2L, 3L), new ArrayList<>(store.rows.keySet()));
        assertEquals(1, store.batches);
    }
}
