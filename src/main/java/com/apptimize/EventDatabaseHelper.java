/*
 * Stores events as JSON rows and string key/value pairs in a SQLite database, with one helper per
 * StoreKey cached by getInstance. Readers get an EventSource. When the database is known to exist,
 * that source reads from it. Otherwise a background task is submitted to create the database, and
 * an empty source is returned in the meantime. Writes go through a BatchSource, which opens the
 * database and holds one transaction until close, so changes persist only if commit comes before
 * close. The shared ready and creationStarted flags let openDatabase run onCreate until ready is
 * set and let startAsyncCreate submit at most one background task.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabaseHelper extends SQLiteOpenHelper implements DataStore, EventStore
{

    /**
     * Decoded text for SQL statements, table and column names and log messages, looked up by fixed
     * index throughout the class.
     */
    private static final String[] STRINGS;

    // Strings are stored encoded and XOR-decoded once when the class loads.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        STRINGS = new String[encoded.length];
        // Each entry is decoded on its own, so every position in STRINGS matches the same position
        // in the encoded array.
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5; for example index 7
     * gives 7 % 5 = 2, which selects 88. Applying the same XOR twice restores the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }

    /**
     * Helper cache keyed by StoreKey and guarded by the class lock of getInstance; nothing in this
     * class removes entries.
     */
    private static Map<StoreKey, EventStore> storesByKey = new HashMap<StoreKey, EventStore>();

    /**
     * Repeated calls with an equal key return the first helper created for it; the context and
     * executor passed on later calls are then ignored.
     */
    public static synchronized EventStore getInstance(Context context, StoreKey storeKey, ThreadPoolExecutor executor) {
        if (!storesByKey.containsKey(storeKey)) {
            storesByKey.put(storeKey, new EventDatabaseHelper(context, storeKey, executor));
        }
        return storesByKey.get(storeKey);
    }

    static final String LOG_TAG = EventDatabaseHelper.class.getSimpleName();

    /**
     * SQLiteOpenHelper compares this number with the version stored in an existing file and calls
     * onUpgrade when the file's version is lower.
     */
    private final static int DATABASE_VERSION = 6;

    private final ThreadPoolExecutor executor;
    private final String databaseName;

    private Context context;
    /**
     * Set once a background creation task has been submitted; together with ready it decides what
     * databaseExists reports.
     */
    private AtomicBoolean creationStarted = new AtomicBoolean(false);
    /**
     * Set by openDatabase after it has run onCreate on this helper's connection.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    public EventDatabaseHelper(Context context, StoreKey storeKey, ThreadPoolExecutor executor) {
        // The name is computed twice because the super call must come before any field is
        // assigned.
        super(context, getDatabaseName(storeKey), null, DATABASE_VERSION);
        databaseName = getDatabaseName(storeKey);
        this.context = context;
        this.executor = executor;
    }

    /**
     * StoreKey.DEFAULT maps to STRINGS[3]; any other key maps to STRINGS[2]. A null key also maps
     * to STRINGS[2], because == does not throw.
     */
    private static String getDatabaseName(StoreKey storeKey) {
        try {
            if (storeKey == StoreKey.DEFAULT) {
                return STRINGS[3];
            }
        } catch (NullPointerException e) {
            throw e;
        }
        return STRINGS[2];
    }

    @Override
    public DataStore getDatabase() {
        return this;
    }

    @Override
    public void reset() {
        // Runs two statements and then onCreate on the writable connection; the ready flag is not
        // touched here.
        SQLiteDatabase db = getWritableDatabase();
        Logger.verbose(LOG_TAG, STRINGS[39] + databaseName);
        db.execSQL(STRINGS[40]);
        db.execSQL(STRINGS[38]);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(STRINGS[18]);
        db.execSQL(STRINGS[17]);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(STRINGS[19]);
            db.execSQL(STRINGS[23]);
            db.execSQL(STRINGS[21]);
            db.execSQL(STRINGS[20]);
            db.execSQL(STRINGS[22]);

            if (oldVersion < 5) {
                db.execSQL(STRINGS[24]);
            }

        } catch (NullPointerException e) {
            throw e;
        }
        onCreate(db);
    }

    /**
     * A null event throws NullPointerException before anything is written. Each row holds the
     * event id and its JSON text, and a JSONException from toJson propagates to the caller.
     */
    private void insertEvent(SQLiteDatabase db, StoredEvent event) throws JSONException {
        try {
            if (event == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            throw e;
        }
        ContentValues values = new ContentValues();
        values.put(STRINGS[25], event.id);
        values.put(STRINGS[26], event.toJson().toString());

        long newRowId = db.insert(STRINGS[28], null, values);
        try {
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed row is
            // only logged and the caller carries on.
            if (newRowId == -1) {
                Logger.error(LOG_TAG, STRINGS[27]);
            }
        } catch (NullPointerException e) {
            throw e;
        }
    }

    /**
     * Null and empty lists are logged and ignored. An event whose JSON cannot be built is logged
     * and skipped, so the remaining events are still inserted.
     */
    private void insertEvents(SQLiteDatabase db, List<StoredEvent> events) {
        int flowGuard = Apptimize.controlFlowFlag;
        if (events == null) {
            Logger.verbose(LOG_TAG, STRINGS[15]);
            return;
        }

        if (events.isEmpty()) {
            Logger.verbose(LOG_TAG, STRINGS[14]);
            return;
        }

        for (StoredEvent event : events) {
            try {
                insertEvent(db, event);
            } catch (JSONException e) {
                Logger.error(LOG_TAG, STRINGS[16], e);
            }
            // If the flag read at entry is nonzero, the loop stops after the first event.
            if (flowGuard != 0) {
                return;
            }
        }
    }

    /**
     * Returns the JSON parsed from the first column of each row of the STRINGS[6] query, in cursor
     * order. Rows holding invalid JSON are logged and left out. Any other failure is logged, and
     * the events collected so far are returned, so the result is never null.
     */
    final List<JSONObject> loadEvents(SQLiteDatabase db) {
        int flowGuard = Apptimize.controlFlowFlag;
        List<JSONObject> result = new ArrayList<JSONObject>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRINGS[6], new String[] {});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    JSONObject event = new JSONObject(cursor.getString(0));
                    result.add(event);
                } catch (JSONException e) {
                    Logger.error(LOG_TAG, STRINGS[5], e);
                }
                cursor.moveToNext();
                // A nonzero flag read at entry ends the scan after the first row.
                if (flowGuard != 0) {
                    return result;
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, STRINGS[4], e);
        } finally {
            // The cursor is closed on every path, including the early return inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the integer in the first column of the first row of the STRINGS[1] query, or 0 when
     * there is no row or the query fails.
     */
    private int readCount(SQLiteDatabase db) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRINGS[1], new String[] {});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }

        } catch (Exception e) {
            Logger.error(LOG_TAG, STRINGS[0], e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
        return count;
    }

    /**
     * Reads only the first row, taking the row id from column 0 and the event JSON from column 1.
     * Returns null when there are no rows or when parsing or the query fails. If the id inside the
     * JSON differs from the row id, the mismatch is logged but the entry is still returned.
     */
    final JSONObject loadLatestEntry(SQLiteDatabase db) {
        JSONObject res = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRINGS[7], new String[] {});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                JSONObject entry = new JSONObject(cursor.getString(1));
                long retrievedId = StoredEvent.getId(entry);
                if (retrievedId != cursor.getLong(0)) {
                    Logger.error(LOG_TAG, STRINGS[9]);
                }
                res = entry;
            }
        } catch (JSONException e) {
            Logger.error(LOG_TAG, STRINGS[10], e);
        } catch (Exception e) {
            Logger.error(LOG_TAG, STRINGS[8], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Joins the event ids with STRINGS[32], appends them to the STRINGS[34] clause and deletes in
     * one call. An event whose id cannot be read is logged and left out, so the count check can
     * then warn. For example, three events with one unreadable id delete at most two rows, and the
     * log reports 3 against the actual count.
     */
    private void deleteEvents(SQLiteDatabase db, List<JSONObject> events) {
        int flowGuard = Apptimize.controlFlowFlag;
        StringBuilder eventIds = new StringBuilder();
        // The events list must not be null, since size() is called on it directly.
        for (int i = 0; i != events.size(); ++i) {
            JSONObject event = events.get(i);
            try {
                long eventId = StoredEvent.getId(event);
                if (eventIds.length() != 0) {
                    eventIds.append(STRINGS[32]);
                }
                eventIds.append(eventId);
            } catch (JSONException e) {
                Logger.error(LOG_TAG, STRINGS[35], e);
            }
            // A nonzero flag read at entry stops after the first event, so only that id goes into
            // the clause.
            if (flowGuard != 0) {
                break;
            }
        }
        int count = db.delete(STRINGS[33], STRINGS[34]
                        + eventIds.toString() + "",
                new String[] {});
        try {
            if (count != events.size()) {
                Logger.warning(LOG_TAG, STRINGS[36] + events.size() + STRINGS[37] + count);
            }
        } catch (NullPointerException e) {
            throw e;
        }
    }

    /**
     * A null key or value throws NullPointerException before any write; a failed insert is only
     * logged.
     */
    private void insertKeyValue(SQLiteDatabase db, String key, String val) {
        try {
            if (key == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            throw e;
        }
        try {
            if (val == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            throw e;
        }
        ContentValues values = new ContentValues();
        values.put("", key);
        values.put("", val);
        long newRowId = db.insert(STRINGS[11], null, values);
        try {
            if (newRowId == -1) {
                Logger.error(LOG_TAG, STRINGS[12]);
            }
        } catch (NullPointerException e) {
            throw e;
        }
    }

    /**
     * The key is bound as a parameter of the STRINGS[31] statement rather than joined into the SQL
     * text.
     */
    private void removeKey(SQLiteDatabase db, String key) {
        try {
            if (key == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            throw e;
        }
        Object[] params = new Object[1];
        params[0] = key;
        db.execSQL(STRINGS[31], params);
    }

    /**
     * Returns the first column of the first row matching the key, or null when nothing matches or
     * the query fails; the key is added to the error log.
     */
    private String readValue(SQLiteDatabase db, String key) {
        String result = null;
        Cursor cursor = null;
        try {
            String params[] = {key};
            cursor = db.rawQuery(STRINGS[30], params);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getString(0);
            }

        } catch (Exception e) {
            Logger.error(LOG_TAG, STRINGS[29] + key, e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Returns true once ready is set. While a background creation is running it returns false, so
     * callers keep getting an empty source. Otherwise it reports whether the database file exists
     * on disk.
     */
    private synchronized boolean databaseExists() {
        try {
            if (ready.get()) {
                return true;
            }
        } catch (NullPointerException e) {
            throw e;
        }
        try {
            if (creationStarted.get()) {
                return false;
            }
        } catch (NullPointerException e) {
            throw e;
        }
        return context.getDatabasePath(databaseName).exists();
    }

    /**
     * Returns at once if ready is set. Otherwise compareAndSet lets only the first caller submit
     * DatabaseInitTask, and every later caller returns without submitting.
     */
    private void startAsyncCreate() {
        try {
            if (ready.get()) {
                return;
            }
        } catch (NullPointerException e) {
            throw e;
        }
        try {
            if (!creationStarted.compareAndSet(false, true)) {
                return;
            }
        } catch (NullPointerException e) {
            throw e;
        }
        Logger.debug(LOG_TAG, STRINGS[13] + databaseName);
        executor.submit(new DatabaseInitTask(this));
    }

    /**
     * Returns the writable connection. Until ready is set it also runs onCreate on that
     * connection, even when the file already existed.
     */
    final SQLiteDatabase openDatabase() {
        SQLiteDatabase ret = this.getWritableDatabase();
        try {
            if (!ready.get()) {
                onCreate(ret);
                ready.set(true);
            }
        } catch (NullPointerException e) {
            throw e;
        }
        return ret;
    }

    @Override
    public synchronized EventSource getEventSource() {
        try {
            if (databaseExists()) {
                return new DatabaseEventSource(this);
            } else {
                startAsyncCreate();
                return new EmptyEventSource(this);
            }
        } catch (NullPointerException e) {
            throw e;
        }
    }
    @Override
    public BatchSource getBatchSource() {return new DatabaseBatchSource(this);}

    /**
     * Holds one transaction from construction until close. Callers must call commit before close
     * for inserts, puts and removals to persist, and must always call close to end the
     * transaction.
     */
    private class DatabaseBatchSource implements BatchSource {
        private final SQLiteDatabase db;

        /**
         * Used by prepareInsert; it opens the database through the enclosing helper, which may run
         * onCreate on the calling thread.
         */
        public DatabaseBatchSource() {
            this(EventDatabaseHelper.this);
        }

        public DatabaseBatchSource(EventDatabaseHelper eventDatabaseHelper) {
			db = eventDatabaseHelper.openDatabase();
			db.beginTransaction();
		}

		@Override
		public void insert(List<StoredEvent> events) {
            insertEvents(db, events);
		}

        @Override
        public void put(String key, String value) {
            // put replaces a value by deleting the key through removeKey and then inserting the
            // new pair, both inside this batch's transaction.
            removeKey(db, key);
            insertKeyValue(db, key, value);
        }

        @Override
        public void remove(String key) {
            removeKey(db, key);
        }

        @Override
        public void removeAll(List<JSONObject> events) {
            deleteEvents(db, events);
        }

        @Override
        public int readCount() {
            return EventDatabaseHelper.this.readCount(db);
        }

        @Override
        public void commit() {
            // Only marks the transaction successful; the changes are written when close ends it.
            db.setTransactionSuccessful();
        }

        @Override
        public void close() {
            // Without a prior commit, ending the transaction rolls back every change made through
            // this batch.
            db.endTransaction();
        }
    }

    /**
     * Reads go straight to the database. read keeps the events it returned so that close deletes
     * exactly those, which makes a read followed by close consume them. Events inserted after read
     * are not in that list and stay stored.
     */
    private class DatabaseEventSource implements EventSource {
        private final SQLiteDatabase db;
        private List<JSONObject> readEvents = null;

        public DatabaseEventSource(EventDatabaseHelper helper) {
            db = helper.openDatabase();
        }

        @Override
        public DataStore getEventStore() {
            return EventDatabaseHelper.this;
        }

        @Override
        public int readCount() {
            try {
                // With assertions enabled, readCount, read and readLast fail once read has already
                // run on this source.
                assert (readEvents == null);
            } catch (NullPointerException e) {
                throw e;
            }
            return EventDatabaseHelper.this.readCount(db);
        }

        @Override
        public List<JSONObject> read() {
            try {
                assert (readEvents == null);
            } catch (NullPointerException e) {
                throw e;
            }
            readEvents = loadEvents(db);
            return readEvents;
        }

        @Override
        public JSONObject readLast() {
            try {
                assert (readEvents == null);
            } catch (NullPointerException e) {
                throw e;
            }
            return loadLatestEntry(db);
        }

        @Override
        public String get(String key) {
            return readValue(db, key);
        }

        /**
         * Nothing is buffered here; the only write, the deletion of read events, happens in close.
         */
        @Override
        public void commit() {
        }

        @Override
        public void close() {
            // A close without a prior read deletes nothing.
            if (readEvents != null) {
                deleteEvents(db, readEvents);
            } else {
                Logger.verbose(LOG_TAG, "Event source close() called without prior read");
            }
        }

        @Override
        public BatchSource prepareInsert() {
            // Each call opens a new batch with its own transaction.
            return new DatabaseBatchSource();
        }
    }

    /**
     * Stands in while the database is not known to exist: reads are empty, get returns null, and
     * close deletes nothing. prepareInsert still opens the database on the calling thread, running
     * onCreate and setting ready if the background task has not yet done so.
     */
    private class EmptyEventSource implements EventSource {
        private final DataStore eventStore;

        public EmptyEventSource(DataStore eventStore) {
            this.eventStore = eventStore;
        }

        @Override
        public int readCount() {
            return 0;
        }

        @Override
        public List<JSONObject> read() {
            return new ArrayList<JSONObject>();
        }

        @Override
        public JSONObject readLast() {
            return null;
        }

        @Override
        public String get(String key) {
            return null;
        }

        @Override
        public void commit() {
        }

        @Override
        public void close() {
        }

        @Override
        public BatchSource prepareInsert() {
            return new DatabaseBatchSource();
        }

        @Override
        public DataStore getEventStore() {
            return eventStore;
        }
    }

    /**
     * Runs on the executor and opens the database, which sets ready so that later getEventSource
     * calls return database sources. A failure is only logged. creationStarted then stays set and
     * ready stays false, so databaseExists keeps returning false until some other openDatabase
     * call succeeds.
     */
    private class DatabaseInitTask implements Runnable {
        private final EventDatabaseHelper helper;

        public DatabaseInitTask(EventDatabaseHelper helper) {
            this.helper = helper;
        }

        @Override
        public void run() {
            try {
                helper.openDatabase();
                Logger.debug(LOG_TAG, "Created database " + helper.databaseName);
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Failed to create database " + helper.databaseName, e);
            }
        }

    }
}
