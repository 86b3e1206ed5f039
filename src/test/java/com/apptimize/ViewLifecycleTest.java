/*
 * Tests how ActivityLifecycleTracker moves between foreground and background using Robolectric's
 * main-looper clock. DelayedSettings' writer posts the tracker's task there, so the switch to
 * background happens only as idled time passes. ActivityMonitor's active flag and activity list
 * are checked alongside. A disabled ConfigCache keeps listeners silent.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewLifecycleTest {
    // stands in for the settings' writer: runs the task once, delayMs after the last (re)schedule
    static class DelayedSettings extends SdkSettings {
        @Override
        public SdkSettings.TaskFactory getTaskFactory() {
            // One writer per task. The task is cast to Runnable, so a non-Runnable task would
            // throw ClassCastException when scheduled.
            return task -> new EventWriter() {
                final Handler handler = new Handler(Looper.getMainLooper());
                public void schedule(long delayMs) { reschedule(delayMs); }
                public void reschedule(long delayMs) {
                    // Removing first leaves at most one pending run, so each reschedule pushes the
                    // run back to delayMs from now.
                    handler.removeCallbacks((Runnable) task);
                    handler.postDelayed((Runnable) task, delayMs);
                }
            };
        }
    }

    @Test
    public void lifecycleMovesTrackerBetweenForegroundLeavingAndBackground() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLifecycleMonitor host = new ActivityLifecycleMonitor(app);
        ActivityMonitor live = new ActivityMonitor(host);
        ConfigCache cache = new ConfigCache(app, null, false, false);
        cache.setDisabled(false);
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(host, new DelayedSettings(), cache);
        List<String> heard = new ArrayList<>();
        tracker.addListener(new ActivityListener() {
            public void onUpdate() { heard.add("background"); }
            public void onActivity(Activity activity) { heard.add("foreground"); }
        });
        // Starts in the background before any activity exists.
        assertTrue(tracker.isInBackground());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(tracker.isInBackground());
        assertTrue(live.isActive());
        assertTrue(live.activities.contains(first.get()));

        // stopping and coming back within the grace period: still in front, nothing new heard
        first.pause().stop();
        // 300 ms after stopping, still in front; coming back then leaves "foreground" heard only
        // once.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(tracker.isInBackground());
        first.restart().resume();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(tracker.isInBackground());
        assertEquals(List.of("foreground"), heard);

        // leaving: background only after the grace period
        first.pause().stop();
        assertFalse(live.isActive());
        // Background takes more than 500 ms after the stop and at most 700 ms (500 + 200).
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(tracker.isInBackground());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(tracker.isInBackground());
        assertEquals(List.of("foreground", "background"), heard);

        first.destroy();
        // destroy removes the activity from the monitor's list.
        assertTrue(live.activities.isEmpty());

        // a disabled device keeps listeners silent
        cache.setDisabled(true);
        Robolectric.buildActivity(Activity.class).setup();
        // Once the cache is disabled, a new activity still brings the tracker to the front, but no
        // listener is called: heard stays at 2.
        assertFalse(tracker.isInBackground());
        assertEquals(2, heard.size());
    }
}
