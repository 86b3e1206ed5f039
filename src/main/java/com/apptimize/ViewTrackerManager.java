/*
 * Keeps one ViewTracker per View in a weak map and chooses which tracker kind to build for a view
 * from its type. getOrCreateTracker and bindTracker both look up an existing tracker first. New
 * trackers are registered in the map before their first refresh. The manager also owns helper
 * objects built with a reference back to itself, and it hands the shared registry, recorder and
 * bridge to trackers.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewTrackerManager {

    private static final String tag = ViewTrackerManager.class.getSimpleName();
    public boolean isNotExcludedClass(View view) {
        try {
            // The class is looked up by name on every call; a view that is an instance of it
            // counts as excluded.
            Class<?> clazz = Class.forName(strings[1]);
            return !clazz.isInstance(view);
        } catch (ClassNotFoundException e) {
            // If the class cannot be found, the error is logged and no view is treated as
            // excluded.
            Logger.error(tag, strings[0], e);
            return true;
        }
    }

    /**
     * Weak keys let an entry go once its View is no longer strongly reachable elsewhere; all
     * access goes through the two synchronized methods.
     */
    private final Map<View, ViewTracker> viewTrackers;

    private final BindingRegistry bindingRegistry;
    private final Recorder recorder;
    private final TrackerBridge trackerBridge;

    private final AdapterWatcher adapterWatcher;
    private final ViewTypeChecker viewTypeChecker;
    private final GroupHandler groupHandler;
    private final ListenerHelper listenerHelper;
    private final ViewRegistry viewRegistry;
    private final SdkSettings settings;

    public ViewTrackerManager(ClassLoader classLoader, BindingRegistry bindingRegistry, Recorder recorder, TrackerBridge trackerBridge, SdkSettings settings) {
        boolean wasEnabled = enabled;
        viewTrackers = new WeakHashMap<>();

        this.bindingRegistry = bindingRegistry;
        this.recorder = recorder;
        this.trackerBridge = trackerBridge;

        adapterWatcher = new AdapterWatcher(this, settings);
        viewTypeChecker = new ViewTypeChecker(settings);
        groupHandler = new GroupHandler(this);
        listenerHelper = new ListenerHelper(this);
        viewRegistry = new ViewRegistry(this, classLoader, settings);

        this.settings = settings;
        if (FlowCounter.count != 0) {
            enabled = !wasEnabled;
        }
    }

    public static boolean enabled;
    private static final String[] strings;
    static {
        // The table is filled at class load, before isNotExcludedClass can read strings[0] or
        // strings[1].
        String[] decoded = new String[2];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode("");
        }
        strings = decoded;
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        // Each character is XORed with one of five masks chosen by its position modulo 5, so the
        // output keeps the input's length; interning makes equal results share one instance.
        while (position < chars.length) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 87;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
            position++;
        }
        return new String(chars).intern();
    }

    /**
     * Get or create a new {@link ViewTracker} for the given view.
     *
     * @param view The view to track.
     * @return The view tracker.
     */
    public ViewTracker getOrCreateTracker(View view, ViewNode parent, Integer index) {
        boolean wasEnabled = enabled;
        // The registry inspects the view before any lookup, including when a tracker already
        // exists.
        viewRegistry.inspect(view);
        ViewTracker tracker = findTracker(view);
        // Kinds are tried in this order: adapter views, tracked groups, views the registry
        // handles, then the default tracker. While enabled is false, the first matching kind is
        // registered, refreshed and returned.
        if (tracker == null) {
            if (view instanceof AdapterView) {
                tracker = new AdapterViewTracker((AdapterView)view, parent, index, this);
                // The adapter watcher is given the new tracker as soon as it is built, before it
                // is registered.
                adapterWatcher.watch((AdapterView)view, (AdapterViewTracker)tracker);
                if (!wasEnabled) {
                    registerTracker(view, tracker);
                    tracker.refresh();
                    return tracker;
                }
            }
            if (ViewTypeChecker.isTrackedGroup(view)) {
                tracker = new ViewTagScanner((ViewGroup)view, parent, index, this);
                if (!wasEnabled) {
                    registerTracker(view, tracker);
                    tracker.refresh();
                    return tracker;
                }
            }
            if (ViewRegistry.handles(view)) {
                tracker = new RegisteredViewTracker(view, parent, index, this);
                if (!wasEnabled) {
                    registerTracker(view, tracker);
                    tracker.refresh();
                    return tracker;
                }
            }

            tracker = new DefaultViewTracker(view, parent, index, this);
            registerTracker(view, tracker);
            tracker.refresh();
        } else {
            // An existing tracker is kept and only rebound to the new parent and index, so no
            // refresh happens on this path.
            tracker.bind(parent, index);
        }
        return tracker;
    }

    /**
     * Get or create a new {@link BoundViewTracker} for the given view.
     *
     * @param view The view to track.
     * @return The view tracker.
     */
    public ViewTracker bindTracker(View view, ViewNode parent, Integer index) {
        ViewTracker tracker = findTracker(view);
        // A bound tracker is reused: it is rebound with a null index, and the index is then set
        // separately through setIndex.
        if (tracker != null && tracker instanceof BoundViewTracker) {
            tracker.bind(parent, null);
            ((BoundViewTracker)tracker).setIndex(index);
            return tracker;
        }

        // Adapter and group views are flagged in the settings before binding.
        if (view instanceof AdapterView || ViewTypeChecker.isTrackedGroup(view)) {
            settings.getUsageFlags().record(UsageFlag.BOUND_CONTAINER);
        }
        // Any tracker of another kind already stored for this view is replaced, because put
        // overwrites the map entry.
        tracker = new BoundViewTracker(view, parent, index, this);
        registerTracker(view, tracker);
        tracker.refresh();
        return tracker;
    }

    public synchronized void registerTracker(View view, ViewTracker tracker) {
        viewTrackers.put(view, tracker);
    }

    public synchronized ViewTracker findTracker(View view) {
        return viewTrackers.get(view);
    }

    public BindingRegistry getBindingRegistry() {
        return bindingRegistry;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public TrackerBridge getTrackerBridge() {
        return trackerBridge;
    }

    public ViewRegistry getViewRegistry() {
        return viewRegistry;
    }
}
