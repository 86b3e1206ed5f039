package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: the config manager's settings map is kept through its LocalStore and read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final EventStore store = new EventDatabaseHelper(app, StoreKey.DEFAULT, (ThreadPoolExecutor) ThreadPools.executor);

    private Map<String, Set<String>> settingsAfterRestart(SdkSettings settings, long waitMs) throws InterruptedException {
        Map<String, Set<String>> found = Collections.emptyMap();
        for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end && found.isEmpty(); ) {
            Thread.sleep(100);
            found = new ConfigManager(store, settings, null, null, null).getSettings();
        }
        return found;
    }

    @Test
    public void settingsMapSurvivesRestart() throws Exception {
        ApptimizeSettings settings = new ApptimizeSettings(app, "key", new ApptimizeOptions());
        ConfigManager manager = new ConfigManager(store, settings, null, null, null);
        manager.putSetting("colour", new HashSet<>(Arrays.asList("red", "blue")));
        manager.pause(); // schedules the write on the core thread

        Map<String, Set<String>> expected = new HashMap<>();
        expected.put("colour", new HashSet<>(Arrays.asList("red", "blue")));
        assertEquals(expected, settingsAfterRestart(settings, 5000));
    }

    @Test
    public void nothingIsWrittenWhenStorageIsOff() throws Exception {
        SdkSettings settings = new SdkSettings(false, true, false, 1);
        ConfigManager manager = new ConfigManager(store, settings, null, null, null);
        manager.putSetting("colour", Collections.singleton("red"));
        manager.pause();
        assertTrue(settingsAfterRestart(settings, 2600).isEmpty());
    }

    @Test
    public void versionFollowsTheSettings() {
        ApptimizeSettings settings = new ApptimizeSettings(app, "key", new ApptimizeOptions());
        ConfigManager manager = new ConfigManager(store, settings, null, null, null);
        long empty = manager.createVersionProvider().get();
        manager.putSetting("colour", Collections.singleton("red"));
        long red = manager.createVersionProvider().get();
        manager.putSetting("colour", Collections.singleton("blue"));
        assertFalse(empty == red);
        assertFalse(red == manager.createVersionProvider().get());
    }
}
