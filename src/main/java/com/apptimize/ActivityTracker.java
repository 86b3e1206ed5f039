package com.apptimize;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the enrolled visual changes (or the editor's preview state) to the view trees in front: the
 * resumed activity's, its fragments' and its popups'. Trees whose changes no longer apply get their
 * original values back through their ViewTrackers.
 */
class ActivityTracker implements ActivityCallbacks, LifecycleListener {
    static final String TAG = ActivityTracker.class.getSimpleName();
    static int mode;
    /**
     * Index 0 names the editor message's id (also State's JSON field), index 1 its record array.
     */
    private static final String[] keys = {"", ""};

    /**
     * The id of the preview state in front; null means the enrolled experiments apply.
     */
    final AtomicReference<Object> current = new AtomicReference<>();
    final ActivityTracker.FragmentTracker fragmentTracker = new FragmentTracker();
    /**
     * Weak keys; true after a fragment starts or resumes, false after it stops.
     */
    final Map<Object, Boolean> fragmentStates = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());
    boolean eager;
    ActivityTracker.Source source;
    ActivityTracker.Validator validator;
    ActivityTracker.Store store;
    ActivityTracker.Poster dispatcher;
    final ActivityTracker.Popups popups = new Popups();
    final ActivityTracker.Sink sink = new Sink();
    UserEventsUpload userEventsUpload;

    final ViewTrackerManager manager;
    private final Recorder recorder;
    /**
     * Replaced whole, never changed in place, so a reader always sees a complete list.
     */
    private volatile List<ExperimentRecord> experiments = new ArrayList<>();
    // the editor's preview states, by activity id
    private final Map<Object, State> states = new ConcurrentHashMap<>();
    // the roots that have had a state applied
    private final Set<View> roots = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private final Map<Object, View> fragmentViews = Collections.synchronizedMap(new WeakHashMap<Object, View>());
    private final Map<Object, Activity> fragmentActivities = Collections.synchronizedMap(new WeakHashMap<Object, Activity>());

    ActivityTracker(LifecycleHost host, ClassLoader classLoader, BindingRegistry registry, Recorder recorder, SdkSettings settings) {
        this.manager = new ViewTrackerManager(classLoader, registry, recorder, new TrackerBridge(this), settings);
        this.recorder = recorder;
        // Posted tasks go through the recorder, like the rest of this class's work.
        dispatcher = recorder::post;
        host.register(this);
    }

    /** Takes the enrolled experiments' changes and applies them to the trees in front. */
    void setExperiments(List<ExperimentRecord> records) {
        // Copied so later changes to the caller's list do not reach the trackers.
        experiments = new ArrayList<>(records);
        // The trees are updated by the posted task, not on this call.
        recorder.post(new UpdateRunnable(this));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        recorder.runDirect(new TaskRunnable(recorder, new ActivityResumeListener(this), activity));
    }

    /** Applies the changes to a dialog or popup window when it shows. */
    void showPopup(Activity activity, Object popup) {
        new PopupShowListener(this, EqualityWrapper.of(popup)).run(activity);
    }

    boolean hasState(Activity activity) {
        return states.containsKey(idFor(activity));
    }

    ActivityTracker.State stateFor(Activity activity) {
        return states.get(idFor(activity));
    }

    /**
     * The class name, so every instance of one activity class shares a preview state.
     */
    Object idFor(Activity activity) {
        return activity.getClass().getName();
    }

    /** Applies the state (the enrolled one when null) to the tree under root. */
    void applyState(ActivityTracker.State state, View root) {
        // A missing root is ignored.
        if (root == null) {
            return;
        }
        // A fresh state from the current id and the enrolled experiments, built on each call.
        if (state == null) {
            state = new State(current.get(), experiments);
        }
        // roots is not synchronized itself; every access must hold its lock.
        synchronized (roots) {
            roots.add(root);
        }
        // The root's tracker first, then the rescan indexes the children under it.
        manager.getOrCreateTracker(root, state, 0);
        rescan(root);
    }

    // re-collects the children of every tracked view under the given one, top down
    private void rescan(View view) {
        // Views without a tracker are passed through, but their children are still visited;
        // recursion depth follows the tree's depth.
        ViewTracker tracker = manager.findTracker(view);
        if (tracker != null) {
            tracker.reindex();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                rescan(group.getChildAt(i));
            }
        }
    }

    /**
     * The view recorded by onView, or null before it arrives.
     */
    View findFragmentView(Object fragment, View root, Integer position) {
        return fragmentViews.get(fragment);
    }

    /** Brings the trackers of the fragment's view (or the whole root when null) up to date. */
    void updateView(View fragmentView, View root) {
        // Rescans only the fragment view's parent when that has a tracker, else the whole root
        // when it has one; otherwise nothing.
        if (fragmentView != null && fragmentView.getParent() instanceof View
                && manager.findTracker((View) fragmentView.getParent()) != null) {
            rescan((View) fragmentView.getParent());
        } else if (root != null && manager.findTracker(root) != null) {
            rescan(root);
        }
    }

    void recordFragment(Object fragment, Integer position) {
        // -1 marks no position; onStart turns any negative value back into null.
        fragmentTracker.pending.put(fragment, position == null ? -1 : position);
    }

    /** Applies the current state again to every tree in front, popups included. */
    void refresh() {
        // Copied under the lock because applyState adds to roots while the loop runs.
        List<View> shown;
        synchronized (roots) {
            shown = new ArrayList<>(roots);
        }
        for (EqualityWrapper popup : popups.shown()) {
            View root = ViewUtils.findRootView(popup.getValue());
            // A popup with no root view is skipped; a root already listed is applied once.
            if (root != null && !shown.contains(root)) {
                shown.add(root);
            }
        }
        Object id = current.get();
        for (View root : shown) {
            // A current id without a stored preview state falls back to the enrolled state.
            applyState(id == null ? null : states.get(id), root);
        }
    }

    /** Takes a preview state from the editor: the activity id and its records. */
    void handleMessage(JSONObject message) {
        try {
            // A missing id or array, or a bad record, is logged and stores nothing; a repeated id
            // replaces its earlier state.
            Object id = message.get(keys[0]);
            JSONArray array = message.getJSONArray(keys[1]);
            List<ExperimentRecord> records = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                records.add(ExperimentRecord.fromJson(array.getJSONObject(i)));
            }
            states.put(id, new State(id, records));
        } catch (JSONException e) {
            Logger.error(TAG, keys[0], e);
        }
    }

    UserEventsUpload getUserEventsUpload() {
        return userEventsUpload;
    }

    /**
     * The state is stored before the resume listener applies it.
     */
    static void handleMessageAndResume(ActivityTracker tracker, Activity activity, JSONObject data) {
        tracker.handleMessage(data);
        new ActivityResumeListener(tracker).run(activity);
    }

    // fragment events from LifecycleHookLoader

    @Override
    public void onActivity(Object fragment, Activity activity) {
        fragmentActivities.put(fragment, activity);
    }

    @Override
    public void onStart(Object fragment) {
        // Only fragments recorded through recordFragment are posted on start.
        fragmentStates.put(fragment, true);
        Integer position = fragmentTracker.pending.get(fragment);
        if (position != null) {
            postFragment(fragment, position < 0 ? null : position);
        }
    }

    @Override
    public void onStop(Object fragment) {
        fragmentStates.put(fragment, false);
    }

    @Override
    public void onResume(Object fragment) {
        fragmentStates.put(fragment, true);
    }

    @Override
    public void onView(Object fragment, View view) {
        fragmentViews.put(fragment, view);
        // Posted with no position.
        postFragment(fragment, null);
    }

    private void postFragment(Object fragment, Integer position) {
        // Before onActivity is heard the root is null.
        Activity activity = fragmentActivities.get(fragment);
        View root = activity == null ? null : ViewUtils.getActivityRoot(activity);
        recorder.post(new FragmentRunnable(this, fragment, root, position));
    }

    /** The changes for one activity: the enrolled path tree narrowed to the activity's own step. */
    static class State implements ViewNode {
        private final Object id;
        private final Condition2 step;
        private final MatchSet set;

        /**
         * The step's name is String.valueOf(id), so a null id gives the step "null".
         */
        State(Object id, List<ExperimentRecord> records) {
            this.id = id;
            this.step = new PathFactory.Step(String.valueOf(id), null, null);
            MatchSet tree = MatchSet.empty();
            tree.addRecords(records);
            // Only the records that match this activity's step are kept, ranked.
            this.set = tree.filterAndRank(step, null);
        }

        Object getId() {
            return id;
        }

        @Override
        public MatchSet getState() {
            return set;
        }

        @Override
        public List<Condition2> getPath() {
            // A new list on each call, so callers may change it.
            List<Condition2> path = new ArrayList<>();
            path.add(step);
            return path;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return new JSONObject().put(keys[0], id);
        }
    }

    /** The fragments waiting for their view to be attached, with their pager position (-1: none). */
    static class FragmentTracker {
        /**
         * Weak keys, so a discarded fragment leaves without being untracked.
         */
        final Map<Object, Integer> pending = Collections.synchronizedMap(new WeakHashMap<Object, Integer>());

        void untrack(Object fragment) {
            pending.remove(fragment);
        }
    }

    static interface Source {
        List<ChangeData.Builder> fetchAll();
    }

    static interface Validator {
        boolean isValid(List<ChangeData.Builder> actions);
    }

    static interface Store {
        void save(List<ChangeData.Builder> actions);
    }

    static interface Poster {
        void post(Runnable task);
    }

    /** The dialogs and popup windows shown, which get the same changes as the activity. */
    static class Popups {
        /**
         * Keeps the order of showing; shown() copies under the set's lock because iterating a
         * synchronized set needs it.
         */
        private final Set<EqualityWrapper> shown = Collections.synchronizedSet(new java.util.LinkedHashSet<EqualityWrapper>());

        void track(EqualityWrapper popup) {
            shown.add(popup);
        }

        List<EqualityWrapper> shown() {
            synchronized (shown) {
                return new ArrayList<>(shown);
            }
        }
    }

    /** Hears which results were shown on views (their remote id) and which data results were activated. */
    static class Sink {
        /**
         * Both calls only log.
         */
        void setTimestamp(long ts) {
            Logger.verbose(TAG, String.valueOf(ts));
        }

        void setName(String name) {
            Logger.verbose(TAG, name);
        }
    }
}
