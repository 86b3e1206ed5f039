/*
 * Tracks one Android View inside a tree of trackers and reaches the view only through a
 * WeakReference, so methods that dereference it first check for null and return early or give
 * empty output. Each tracker narrows its parent's MatchSet using its own path node and a property
 * context. It stores the result, then pushes the update to its child trackers, reports result ids
 * to the TrackerBridge and schedules property application through the Recorder. Child trackers
 * come from the manager for each ViewGroup child, and refresh or reindex rebuild that list.
 * Per-binding overrides are reapplied by revertOverrides when the view's current value differs,
 * and recordCall reacts to observed method calls by refreshing and recomputing. The tracker also
 * serializes itself and its subtree to JSON.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker implements ViewListener {
    /**
     * Log tag, the class's simple name, assigned in the static initializer after the string table.
     */
    static final String tag;
    private final ViewTrackerManager manager;
    final BindingRegistry bindingRegistry;
    private final Recorder recorder;
    /**
     * Result of the last applyState; it starts empty and is what child trackers narrow further
     * through getState.
     */
    MatchSet state;
    private final WeakReference<View> viewRef;
    private final TrackerBridge eventSink;
    /**
     * Forced values per binding key, handed to the property context when narrowing, preferred by
     * applyValues when describing, and reapplied by revertOverrides.
     */
    Map<BindingKey<?, ?, ?>, Object> overrides;
    /**
     * Node whose state and path this tracker extends; bind replaces it unless the tracker is
     * frozen.
     */
    private ViewNode parent;
    /**
     * Position among the parent ViewGroup's children, stored in this tracker's path node.
     */
    private Integer index;
    private List<ViewListener> children;
    /**
     * Data results of the current state, scanned by activateAll and deactivateAll.
     */
    private List<DataResult> entries;
    /**
     * Once freeze sets it, bind keeps the current parent and index, and propagateRefresh skips
     * this subtree unless forced.
     */
    private boolean frozen;
    /**
     * First value of the most recently applied state; it is only written here.
     */
    private Integer version;
    /**
     * True while revertOverrides runs, so recordCall ignores calls observed during that time.
     */
    boolean updating;
    /**
     * Keys whose recordCall is in progress, which stops re-entrant handling when update triggers
     * another call for the same key.
     */
    private Set<BindingKey<?, ?, ?>> pending;
    private static final String[] strings;

    /**
     * Registry, recorder and event sink are captured from the manager once. The state starts
     * empty, so a first applyState that also yields an empty result is skipped entirely.
     */
    public ViewTracker(final View view, final ViewNode parent, final Integer index, final ViewTrackerManager manager) {
        final boolean enabled = ViewTrackerManager.enabled;
        this.frozen = false;
        this.version = null;
        this.entries = new ArrayList<DataResult>();
        this.updating = false;
        this.pending = new HashSet<BindingKey<?, ?, ?>>();
        this.viewRef = new WeakReference<View>(view);
        this.parent = parent;
        this.index = index;
        this.overrides = new HashMap<BindingKey<?, ?, ?>, Object>();
        this.manager = manager;
        this.bindingRegistry = manager.getBindingRegistry();
        this.recorder = manager.getRecorder();
        this.eventSink = manager.getTrackerBridge();
        this.children = new ArrayList<ViewListener>();
        this.state = MatchSet.empty();
        if (enabled) {
            int count = InstanceCounter.count;
            ++count;
            InstanceCounter.count = count;
        }
    }

    @Override
    public void refresh() {
        // State is recomputed against the current child list before that list is replaced.
        this.update();
        this.children = this.collectChildren();
    }

    @Override
    public void bind(final ViewNode parent, final Integer index) {
        // A frozen tracker keeps its position but still recomputes state from its existing parent.
        if (!this.frozen) {
            this.parent = parent;
            this.index = index;
        }
        this.update();
    }

    @Override
    public void freeze() {
        this.frozen = true;
    }

    private MatchSet buildState() {
        final View view = this.viewRef.get();
        if (view == null) {
            return MatchSet.empty();
        }
        // The parent's state is narrowed by this view's path node and by a context that reads the
        // view's properties through the registry, with this tracker's overrides supplied.
        return this.parent.getState().narrow(this.createNode(view), new ViewPropertyContext(this.bindingRegistry, view, this.overrides));
    }

    @Override
    public void update() {
        this.applyState(this.buildState());
    }

    private void applyState(final MatchSet state) {
        final boolean enabled = ViewTrackerManager.enabled;
        // When both the old and new states are empty, nothing is logged, posted or notified; this
        // covers an unmatched subtree that never had matches.
        if (this.state.isEmpty() && state.isEmpty()) {
            return;
        }
        // The logged count comes from the previous state, because the field is replaced only on
        // the next line.
        EventLogger.logCallWithTrace(ViewTracker.strings[22] + this.index + ViewTracker.strings[21] + this.state.collectResults().size(), this.viewRef.get());
        // Must be stored before the children update, since each child narrows from this tracker's
        // getState.
        this.state = state;
        for (final ViewListener viewListener : this.children) {
            viewListener.update();
            if (enabled) {
                break;
            }
        }
        // Results of the new state report their remote ids to the event sink.
        for (final ApiObject apiObject : this.state.collectResults()) {
            EventLogger.logCall(ViewTracker.strings[23], apiObject);
            this.eventSink.onTimestamp(apiObject.getRemoteId());
            if (enabled) {
                break;
            }
        }
        this.entries = this.state.getDataResults();
        // Entries follow the new state; attachListeners posts an ApplyPropertiesRunnable rather
        // than applying properties inline.
        this.attachListeners();
        this.version = state.firstValue();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return this.buildJson();
    }

    protected List<ViewListener> collectChildren() {
        final boolean enabled = ViewTrackerManager.enabled;
        final List<ViewListener> list = new ArrayList<ViewListener>();
        final View view = this.viewRef.get();
        if (view == null) {
            return list;
        }
        // Only a ViewGroup has children. A child whose class is excluded is skipped, but the index
        // still counts its position, so excluding child 1 of three gives indices 0 and 2.
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup)view;
            for (int childCount = viewGroup.getChildCount(), i = 0; i < childCount; ++i) {
                if (this.manager.isNotExcludedClass(viewGroup.getChildAt(i)) || enabled) {
                    list.add(this.manager.getOrCreateTracker(viewGroup.getChildAt(i), this, i));
                }
                if (enabled) {
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void reindex() {
        final boolean enabled = ViewTrackerManager.enabled;
        // The old list is kept so that trackers which drop out of the tree can still be reached
        // after the rebuild.
        final List<ViewListener> children = this.children;
        this.children = this.collectChildren();
        final HashSet<ViewNode> set = new HashSet<ViewNode>();
        // Every node under the new children is collected first. The old children then propagate a
        // non-forced refresh, and nodes absent from the set reapply their overrides through
        // clearAll.
        this.registerChildren(set);
        for (final ViewListener viewListener : children) {
            viewListener.propagateRefresh(false, set);
            if (enabled) {
                break;
            }
        }
    }

    @Override
    public void registerChildren(final Set<ViewNode> set) {
        final boolean enabled = ViewTrackerManager.enabled;
        // Depth-first: each child is added before its descendants, so the set holds the whole
        // subtree below this tracker but not the tracker itself.
        for (final ViewListener viewListener : this.children) {
            set.add(viewListener);
            viewListener.registerChildren(set);
            if (enabled) {
                break;
            }
        }
    }

    private JSONObject buildJson() throws JSONException {
        final boolean enabled = ViewTrackerManager.enabled;
        // The recorder hook runs before the view check, so it still fires when the view is gone
        // and an empty object is returned.
        this.recorder.beforeSnapshot();
        final View view = this.viewRef.get();
        if (view == null) {
            return new JSONObject();
        }
        final JSONObject json = this.describeView(view);
        final JSONArray array = new JSONArray();
        final JSONArray properties = this.bindingRegistry.describeProperties(view);
        // The registry describes the properties, and then applyValues fills a value field in each
        // description, preferring an override.
        this.applyValues(view, properties);
        // A view with no bound properties is still serialized, with a warning naming its class.
        if (properties.length() == 0) {
            Logger.warning(ViewTracker.tag, ViewTracker.strings[25] + view.getClass().getName());
        }
        // Children serialize recursively, so the result covers the whole subtree.
        for (final ViewNode viewNode : this.children) {
            array.put(viewNode.toJson());
            if (enabled) {
                break;
            }
        }
        json.put(ViewTracker.strings[26], array);
        json.put(ViewTracker.strings[24], properties);
        return json;
    }

    private void applyValues(final View view, final JSONArray array) throws JSONException {
        final boolean enabled = ViewTrackerManager.enabled;
        int i = 0;
        while (i < array.length()) {
            final JSONObject jsonObject = array.getJSONObject(i);
            // The property's name is resolved back to its binding key. If an override exists for
            // that key, its value is written; otherwise the entry's own value from one field is
            // copied to the other.
            final BindingKey key = this.bindingRegistry.findBinding(view, jsonObject.getString(ViewTracker.strings[4]));
            final Object o;
            if (this.overrides.containsKey(key) && !enabled) {
                o = this.overrides.get(key);
            }
            else {
                o = jsonObject.get(ViewTracker.strings[3]);
            }
            jsonObject.put(ViewTracker.strings[5], o);
            ++i;
            if (!enabled) {
                continue;
            }
            break;
        }
    }

    @Override
    public MatchSet getState() {
        return this.state;
    }

    @Override
    public List<Condition2> getPath() {
        final View view = this.viewRef.get();
        if (view == null) {
            return new ArrayList<Condition2>();
        }
        // The parent's list is appended to and returned, so each ancestor contributes one node in
        // order from the top. This relies on the parent returning a fresh mutable list.
        final List<Condition2> path = this.parent.getPath();
        path.add(this.createNode(view));
        return path;
    }

    protected Condition2 createNode(final View view) {
        // A path node combines the view's class with this tracker's index, so the node changes
        // when bind moves the tracker.
        return PathFactory.create(view.getClass(), ViewTracker.strings[20], this.index);
    }

    private JSONObject describeView(final View view) throws JSONException {
        // Left and top add the offset from ViewUtils.getWindowOffset to the parent-relative
        // getLeft and getTop values.
        final Point windowOffset = ViewUtils.getWindowOffset(view);
        final JSONObject jsonObject = new JSONObject();
        if (Flags2.describeViews) {
            // When the flag is on, JSONObject.quote turns the toString output into a JSON string
            // literal before it is stored.
            jsonObject.put(ViewTracker.strings[18], JSONObject.quote(view.toString()));
        }
        jsonObject.put(ViewTracker.strings[13], view.getLeft() + windowOffset.x);
        jsonObject.put(ViewTracker.strings[19], view.getClass().getName());
        jsonObject.put(ViewTracker.strings[15], Condition2.serialize(this.getPath()));
        jsonObject.put(ViewTracker.strings[9], this.describeGestures(view));
        jsonObject.put(ViewTracker.strings[12], this.describeStyles(view));
        jsonObject.put(ViewTracker.strings[11], view.getWidth());
        jsonObject.put(ViewTracker.strings[10], view.getTop() + windowOffset.y);
        jsonObject.put(ViewTracker.strings[16], view.getHeight());
        jsonObject.put(ViewTracker.strings[14], ViewUtils.isInvisible(view));
        if (view instanceof ViewGroup) {
            // ViewGroups get extra detail from ViewGroupInspector.
            jsonObject.put(ViewTracker.strings[17], ViewGroupInspector.describe((ViewGroup)view));
        }
        return jsonObject;
    }

    private JSONObject describeStyles(final View view) {
        // StyleDescriptor is itself the returned JSONObject, built from this tracker and the view.
        return new StyleDescriptor(this, view);
    }

    protected JSONArray describeGestures(final View view) {
        final JSONArray array = new JSONArray();
        // Only clickability is reported, so a non-clickable view yields an empty array.
        if (view.isClickable()) {
            array.put(ViewTracker.strings[2]);
        }
        return array;
    }

    @Override
    public void propagateRefresh(final boolean force, final Set<ViewNode> set) {
        final boolean enabled = ViewTrackerManager.enabled;
        // A frozen tracker stops the walk for itself and its subtree unless forced; children are
        // always visited with force false.
        if (this.frozen && !force) {
            return;
        }
        // Nodes still present in the rebuilt tree keep their overrides untouched.
        if (!set.contains(this)) {
            this.clearAll();
        }
        for (final ViewListener viewListener : this.children) {
            viewListener.propagateRefresh(false, set);
            if (enabled) {
                break;
            }
        }
    }

    private void clearAll() {
        // An empty exclusion set makes every stored override a candidate for reapplying.
        this.revertOverrides((Collection<BindingKey>)Collections.EMPTY_SET);
    }

    /**
     * Reapplies stored overrides whose key is not in the collection and whose current view value
     * differs, running each through recorder.runForView.
     */
    void revertOverrides(final Collection<BindingKey> collection) {
        final boolean enabled = ViewTrackerManager.enabled;
        // The recorder hook runs before the view check, so it fires even when the view is gone.
        this.recorder.beforeApply();
        final View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        // The flag is saved and restored in finally, so a nested call keeps the outer value and an
        // exception leaves it as it was.
        final boolean wasUpdating = this.updating;
        this.updating = true;
        try {
            if (this.overrides.isEmpty()) {
                return;
            }
            for (final Map.Entry<BindingKey<?, ?, ?>, Object> entry : this.overrides.entrySet()) {
                final BindingKey key = entry.getKey();
                if (collection.contains(key) && !enabled) {
                    continue;
                }
                boolean differs;
                try {
                    // A read that throws counts as a difference, so the override is reapplied
                    // rather than skipped.
                    differs = !ConditionUtil.areEqual(key.read(view), entry.getValue());
                }
                catch (ImageException e) {
                    differs = true;
                    Logger.error(ViewTracker.tag, ViewTracker.strings[7] + key.getName(), e);
                }
                catch (JSONException e) {
                    differs = true;
                    Logger.error(ViewTracker.tag, ViewTracker.strings[8] + key.getName(), e);
                }
                if (differs) {
                    this.recorder.runForView(view, new PropertyApplyRunnable(this, key, view, entry.getValue()));
                }
                if (enabled) {
                    break;
                }
            }
        }
        finally {
            this.updating = wasUpdating;
        }
    }

    private void refreshOverride(final BindingKey bindingKey) {
        // Must run on the main thread and throws otherwise; keys without an override need no
        // refresh.
        if (!AppUtils.isMainThread()) {
            throw new IllegalStateException(ViewTracker.strings[1]);
        }
        if (!this.overrides.containsKey(bindingKey)) {
            return;
        }
        final View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        this.recorder.post(new PropertyValueRunnable(this, bindingKey, view));
    }

    private void attachListeners() {
        final View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        this.recorder.postForView(view, new ApplyPropertiesRunnable(this, view));
    }

    @Override
    public void recordCall(final BindingKey bindingKey, final Method method) {
        // Calls made while overrides are being reapplied, and re-entrant calls for a key already
        // being handled, are ignored.
        if (this.updating || this.pending.contains(bindingKey)) {
            return;
        }
        try {
            // The key is removed in finally, so an exception from update still lets later calls
            // for that key through.
            this.pending.add(bindingKey);
            if (Flags2.recordCalls) {
                CallRecorder.record(bindingKey, method);
            }
            this.refreshOverride(bindingKey);
            this.update();
        }
        finally {
            this.pending.remove(bindingKey);
        }
    }

    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    @Override
    public void activateAll() {
        final boolean enabled = ViewTrackerManager.enabled;
        for (final DataResult dataResult : this.entries) {
            // Entries of one kind send their name to the event sink; deactivateAll does the same
            // for another kind.
            if (dataResult.getKind().equals(ViewTracker.strings[6])) {
                this.eventSink.onName(dataResult.getName());
            }
            if (enabled) {
                break;
            }
        }
    }

    @Override
    public void deactivateAll() {
        final boolean enabled = ViewTrackerManager.enabled;
        for (final DataResult dataResult : this.entries) {
            if (dataResult.getKind().equals(ViewTracker.strings[0])) {
                this.eventSink.onName(dataResult.getName());
            }
            if (enabled) {
                break;
            }
        }
    }

    /**
     * Same scheme as the other string table but with its own keys; position 6 uses 6 % 5 = 1, key
     * 71.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; ++n) {
            final int key;
            switch (n % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // String constants are stored XOR-encoded with a five-character repeating key.
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; ++n) {
            decoded[n] = decode(encoded[n]);
        }
        strings = decoded;
        // The tag is assigned after the string table, and both are ready before any instance
        // exists.
        tag = ViewTracker.class.getSimpleName();
    }
}
