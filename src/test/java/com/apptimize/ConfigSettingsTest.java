/*
 * Robolectric tests that ConfigManager settings and ExperimentController state are written to a
 * store and restored by a new instance built on the same store. They also check that nothing is
 * written when storage is off and that an unreadable stored value leaves the settings empty.
 * MemoryStore keeps its rows in a map. The writes run on another thread after a delay, so
 * awaitWrite polls the rows before a test reads them back.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings kept by a component's LocalStore are written on the core thread and read at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApptimizeSettings settings = new ApptimizeSettings(app, "key", new ApptimizeOptions());

    // The key/value rows in memory (EventDatabaseHelper's SQL is hidden); writes count once committed.
    static class MemoryStore implements EventStore, DataStore {
        /**
         * A concurrent map, since commits come from the core thread while the test thread polls it
         * in awaitWrite.
         */
        final Map<String, String> rows = new ConcurrentHashMap<>();
        public DataStore getDatabase() { return this; }
        public void reset() { rows.clear(); }
        public EventSource getEventSource() {
            return new EventSource() {
                public DataStore getEventStore() { return MemoryStore.this; }
                public int readCount() { return 0; }
                public List<JSONObject> read() { return Collections.emptyList(); }
                public JSONObject readLast() { return null; }
                public String get(String key) { return rows.get(key); }
                public void commit() {}
                public void close() {}
                public BatchSource prepareInsert() { return getBatchSource(); }
            };
        }
        /**
         * Each batch gathers its puts in its own pending map and applies them to rows only in
         * commit(), so an uncommitted batch changes nothing.
         */
        public BatchSource getBatchSource() {
            final Map<String, String> pending = new HashMap<>();
            return new BatchSource() {
                public void insert(List<StoredEvent> events) {}
                public void put(String key, String value) { pending.put(key, value); }
                // A removal is kept as a null value, which HashMap allows; commit() turns it into
                // rows.remove.
                public void remove(String key) { pending.put(key, null); }
                public void removeAll(List<JSONObject> events) {}
                public int readCount() { return 0; }
                public void commit() {
                    for (Map.Entry<String, String> e : pending.entrySet()) {
                        if (e.getValue() == null) rows.remove(e.getKey()); else rows.put(e.getKey(), e.getValue());
                    }
                }
                public void close() {}
            };
        }
    }

    private final MemoryStore store = new MemoryStore();

    /**
     * Checks every 50 ms until any row exists or waitMs has passed; a timeout does not fail, so
     * each test asserts on the rows afterwards, and the first row ends the wait.
     */
    private void awaitWrite(long waitMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end && store.rows.isEmpty(); ) {
            Thread.sleep(50);
        }
    }

    @Test
    public void settingsMapSurvivesRestart() throws Exception {
        ConfigManager manager = new ConfigManager(store, settings, null, null, null);
        manager.putSetting("colour", new HashSet<>(Arrays.asList("red", "blue")));
        manager.pause(); // schedules the write on the core thread, 2 s later
        awaitWrite(5000);

        Map<String, Set<String>> expected = new HashMap<>();
        expected.put("colour", new HashSet<>(Arrays.asList("red", "blue")));
        // A new manager on the same store must rebuild the map from the name to its set of values.
        assertEquals(expected, new ConfigManager(store, settings, null, null, null).getSettings());
    }

    @Test
    public void experimentStateSurvivesRestart() throws Exception {
        final ExperimentController controller = new ExperimentController(store, settings);
        long before = controller.createVersionProvider().get();
        // The update runs on the core thread through the settings' thread guard; the restarted
        // controller must read version 1 and report a version other than the one read before.
        settings.getThreadGuard().post(() -> controller.update(null, null)); // bumps the state's version
        awaitWrite(5000);

        ExperimentController restarted = new ExperimentController(store, settings);
        assertEquals(1, restarted.getState().getVersion());
        assertNotEquals(before, (long) restarted.createVersionProvider().get());
    }

    @Test
    public void nothingIsWrittenWhenStorageIsOff() throws Exception {
        // SdkSettings is built from fixed constructor flags instead of the ApptimizeSettings the
        // other tests use.
        ConfigManager manager = new ConfigManager(store, new SdkSettings(false, true, false, 1), null, null, null);
        manager.putSetting("colour", Collections.singleton("red"));
        manager.pause();
        // 2600 ms is longer than the 2 s write delay, so an empty store means the write was
        // skipped, not still pending.
        awaitWrite(2600);
        assertTrue(store.rows.isEmpty());
    }

    @Test
    public void unreadableStoredValueLeavesSettingsEmpty() {
        // A stored value that is not JSON must give empty settings rather than make the
        // constructor throw.
        store.rows.put("", "not json");
        assertTrue(new ConfigManager(store, settings, null, null, null).getSettings().isEmpty());
    }
}
