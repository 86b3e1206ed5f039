/*
 * Tracks whether the app has any started activity and tells registered listeners when it comes to
 * the foreground or goes to the background. Start and stop callbacks arrive through
 * ActivityWatcher objects. The first started activity calls enterForeground. The last stop only
 * moves the state to LEAVING and reschedules the writer task. completeBackgroundTransition then
 * finishes the move to BACKGROUND, but only if the state is still LEAVING when it runs. State and
 * the started set are guarded by the tracker's lock, while listeners are called outside it.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements LifecycleSource, ActivityLifecycle {
    private static final String TAG;
    private static final String[] STRINGS;

    // decodes the XOR-encoded string constants
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 86;
                        break;
                    case 1:
                        key = 99;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 23;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
        TAG = ActivityLifecycleTracker.class.getSimpleName();
    }

    private final ConfigCache cache;
    private EventWriter writer;
    private ActivityState state;
    /**
     * CopyOnWriteArrayList lets the notification loops iterate without the lock while addListener
     * runs on another thread.
     */
    private List<ListenerEntry> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak keys let an activity that is never stopped drop out of the set once it is garbage
     * collected, instead of being held here.
     */
    private Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public ActivityLifecycleTracker(LifecycleHost host, SdkSettings settings, ConfigCache cache) {
        int counter = FlowState.counter;
        // The writer's task and the host each get their own ActivityWatcher around this tracker,
        // and the host one is registered only when a host is given.
        writer = settings.getTaskFactory().create(new ActivityLifecycleListener(new ActivityWatcher(this, null)));
        state = ActivityState.BACKGROUND;
        this.cache = cache;
        if (host != null) {
            host.register(new ActivityWatcher(this, null));
        }
        if (FlowSwitch.level != 0) {
            counter++;
            FlowState.counter = counter;
        }
    }

    @Override
    public void addListener(ActivityListener listener) {
        listeners.add(new ListenerEntry(cache, listener));
    }

    // the editor session runs while the app is in the foreground
    @Override
    public void setLifecycleListener(final LifecycleCallback listener) {
        addListener(new ActivityListener() {
            public void onUpdate() { listener.onBackground(); }
            public void onActivity(Activity activity) { listener.onForeground(); }
        });
    }

    @Override
    public synchronized boolean isInBackground() {
        return state == ActivityState.BACKGROUND;
    }

    final void completeBackgroundTransition() {
        int counter = FlowState.counter;
        boolean enteredBackground = false;

        synchronized (this) {
            // Only a pending LEAVING state is finished here, and a state that changed since
            // scheduling is left alone. Listeners are notified only when the FlowState.counter
            // value read at entry is zero.
            if (state == ActivityState.LEAVING) {
                state = ActivityState.BACKGROUND;
                enteredBackground = counter == 0;
            }
        }

        // The flag is computed under the lock, but listeners run after it is released, so a
        // listener can call back into the tracker without holding its monitor.
        if (enteredBackground) {
            for (ListenerEntry entry : listeners) {
                entry.onUpdate();
            }
        }
    }

    private synchronized void scheduleBackgroundTransition() {
        // A second schedule while already leaving or in background only logs, so the writer is
        // rescheduled once per transition.
        if (state == ActivityState.LEAVING || state == ActivityState.BACKGROUND) {
            Logger.debug(TAG, STRINGS[1]);
            return;
        }
        state = ActivityState.LEAVING;
        // Defers the move to BACKGROUND to the task created in the constructor, rescheduled with a
        // delay of 600.
        writer.reschedule(600);
    }

    private void enterForeground(Activity activity) {
        int counter = FlowState.counter;
        boolean enteredForeground = false;

        synchronized (this) {
            // The case number comes from ActivityStateCases.byOrdinal, indexed by the current
            // state's ordinal. Case 3 always switches to FOREGROUND and notifies. Case 2 switches
            // but notifies only when the counter is non-zero. Case 1 logs and, while the counter
            // is zero, changes nothing.
            switch (ActivityStateCases.byOrdinal[state.ordinal()]) {
                case 1:
                    Logger.debug(TAG, STRINGS[0]);
                    if (counter == 0) {
                        break;
                    }
                    state = ActivityState.FOREGROUND;
                    enteredForeground = true;
                    break;
                case 2:
                    state = ActivityState.FOREGROUND;
                    if (counter != 0) {
                        enteredForeground = true;
                    }
                    break;
                case 3:
                    state = ActivityState.FOREGROUND;
                    enteredForeground = true;
                    break;
                default:
                    break;
            }
        }

        if (enteredForeground) {
            // With a non-zero counter, only the first listener is called.
            for (ListenerEntry entry : listeners) {
                entry.onActivity(activity);
                if (counter != 0) {
                    break;
                }
            }
        }
    }

    final void onActivityStarted(Activity activity) {
        boolean empty;
        synchronized (this) {
            // Emptiness is read before adding, so only the first started activity triggers
            // enterForeground, and starting an activity already in the set triggers nothing.
            empty = startedActivities.isEmpty();
            startedActivities.add(activity);
        }

        if (empty) {
            enterForeground(activity);
        }
    }

    private void onActivityStopped(Activity activity) {
        boolean empty;
        synchronized (this) {
            // A stop for an activity not in the set is ignored, so a duplicate stop cannot
            // schedule a second transition.
            if(!startedActivities.contains(activity)) {
                return;
            }
            startedActivities.remove(activity);
            empty = startedActivities.isEmpty();
        }

        // Only removing the last started activity schedules the background transition.
        if(empty) {
            scheduleBackgroundTransition();
        }
    }

    /**
     * Static entry point that lets other classes reach the private stop handler.
     */
    static void notifyActivityStopped(ActivityLifecycleTracker tracker, Activity activity) {
        tracker.onActivityStopped(activity);
    }
}
