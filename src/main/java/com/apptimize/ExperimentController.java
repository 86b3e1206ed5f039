/*
 * Holds the current experiment state (a Scope2 plus an accepted version), changes it through
 * attribute, deactivation and update calls, and announces each change through the tracker fetcher.
 * The constructor registers long and JSON-object settings with a LocalStore, binds methods into
 * the tracker and sender fetchers by reflection, and then loads stored data via reload. The state
 * methods are synchronized and return early once shutdown sets closed. They also raise the state
 * version, so a new state can be told apart from an older one. When update is called off the
 * guarded thread, it serializes the state to a map and hands it to loadState. loadState either
 * rebuilds the state on the thread or passes the map to sender.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentController implements Component {
    ApptimizeSettings settings;
    final LocalStore dispatcher;
    private ConfigFetcher sender;
    private ConfigFetcher tracker;
    /**
     * Written only under the lock in shutdown. Once it is true, applyState, deactivateExperiment,
     * applyAttribute and addAttribute return without effect.
     */
    private volatile boolean closed = false;
    static final String TAG;

    /**
     * The current experiments, their changes and the state version; each version change replaces
     * this reference with a new Scope2.
     */
    Scope2 state = new Scope2();

    /**
     * Version of the last state accepted by applyState. It is -1 until then, and applyState
     * ignores any version that is not greater.
     */
    long version = -1;

    public ExperimentController(EventStore eventStore, ApptimizeSettings settings) {
        this.settings = settings;

        dispatcher = new LocalStore(this, eventStore, settings);
        dispatcher.register(
                LocalStore.longValue,
                new LongSetting(this)
        );
        dispatcher.register(
                LocalStore.jsonObjectValue,
                new JsonObjectSetting(this, settings)
        );

        // Fetchers with no bound methods are built first, so tracker and sender are non-null even
        // if a reflective lookup below throws and is only logged.
        tracker = new MethodBinder(this).build(settings.getThreadGuard());
        sender = new MethodBinder(this).build(settings.getThreadGuard());
        try {
            tracker = new MethodBinder(this)
                    .bindMethod(strings[9], ExperimentController.class.getDeclaredMethod("", long.class))
                    .bindMethod(strings[12], ExperimentController.class.getDeclaredMethod("", String.class, double.class))
                    .bindMethod(strings[11], ExperimentController.class.getDeclaredMethod("", String.class, double.class))
                    .build(settings.getThreadGuard());
            sender = new MethodBinder(this)
                    .bindMethod(strings[8], ExperimentController.class.getDeclaredMethod("", Map.class))
                    .build(settings.getThreadGuard());
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, strings[10], e);
        }

        // Runs last, so both registered settings and both fetchers exist before stored data is
        // loaded.
        reload();
    }

    @Override
    public ValueSupplier<Long> createVersionProvider() { return new ParsedLongSupplier(this); }

    @Override
    public void reload() { dispatcher.load(); }

    @Override
    public void pause() { settings.getThreadGuard().checkThread(); dispatcher.scheduleDefaultFlush(); }

    @Override
    public void notifyChanged() { settings.getThreadGuard().checkThread(); tracker.publish(createVersionProvider()); }

    /**
     * Holding the lock lets any state change in progress finish before closed is set; state calls
     * made afterwards return early.
     */
    public synchronized void shutdown() { closed = true; dispatcher.disable(); }

    protected synchronized Scope2 getState() { return state; }

    protected synchronized long getVersion() { return version; }

    protected synchronized void refreshState() { applyState(getState()); }

    /**
     * Example with version 5: an incoming version 3 is logged and ignored, 5 is ignored with a
     * warning, and 7 is accepted. Then suppose the current changes cover experiments A and B at
     * state version 4, and the incoming changes cover A. Then unchanged is [B] and
     * hasInstanceInState is true. Because 4 differs from 7, the state becomes changes [B] at
     * version 5, and the new provider is published.
     */
    protected synchronized void applyState(Scope2 newState) {
        // when the flag is set, the loops stop after their first element
        boolean flag = QueuedEvent.flag;
        // Checked before the thread guard, so a closed controller returns quietly from any thread.
        if (closed) { return; }

        settings.getThreadGuard().checkThread();

        if (newState.getVersion() < 0) throw (new java.lang.IllegalStateException(strings[7]));
        if (newState.getVersion() < version) { Logger.info(TAG, strings[6]); return; }
        if (newState.getVersion() == version) { Logger.warning(TAG, strings[5]); return; }

        // Recorded before the merge, so a later call with the same version counts as a duplicate
        // even when nothing overlapped.
        version = newState.getVersion();

        // update experiments based on incoming state
        Set<String> updatedExperiments = new HashSet<String>();
        // A HashSet gives constant-time lookups in the loop below and collapses duplicate
        // experiment ids.
        for (VariantInstance updatedInstance : newState.getChanges()) {
            updatedExperiments.add(updatedInstance.experiment.getId());
            if (flag) { break; }
        }

        List<VariantInstance> unchanged = new ArrayList<>();
        boolean hasInstanceInState = false;
        // Changes whose experiment is not in the incoming set are kept. Any match sets
        // hasInstanceInState, and only that case rewrites state.
        for (VariantInstance instance : state.getChanges()) {
            if (!updatedExperiments.contains(instance.experiment.getId())) {
                unchanged.add(instance);
            } else {
                hasInstanceInState = true;
                // With the flag set, a matching instance is kept instead of being dropped.
                if (flag) { unchanged.add(instance); }
            }
            if (flag) { break; }
        }

        if (hasInstanceInState) {
            boolean compareUnchanged = state.getVersion() == newState.getVersion();
            if (!compareUnchanged) {
                state = new Scope2(state.getExperiments(), unchanged, state.getVersion() + 1);
                compareUnchanged = flag;
            }
            if (compareUnchanged && !unchanged.equals(state.getChanges())) {
                long stateVersion = state.getVersion();
                // Adds one to the version only when something is kept. For example, with equal
                // versions of 6 and nothing kept, the changes are emptied and the version stays 6.
                stateVersion += !unchanged.isEmpty() ? 1 : 0;
                state = new Scope2(state.getExperiments(), unchanged, stateVersion);
            }
        }

        // Publishes even when no instance overlapped, since the accepted version has still
        // advanced.
        tracker.publish(createVersionProvider());
    }

    /**
     * The lookup result is logged before the null check. An id with no instance then returns.
     * Otherwise the instance is deactivated in place, the version is bumped so listeners see a new
     * state, and the call is published with the id as its argument.
     */
    protected synchronized void deactivateExperiment(long variantInstanceId) {
        EventLogger.logCallWithTrace(strings[17], variantInstanceId);
        if (closed) { return; }
        VariantInstance variantInstance = state.getExperiments().get(variantInstanceId);
        EventLogger.logCall(strings[19], variantInstance);
        if (variantInstance == null) { return; }
        variantInstance.deactivate();
        bumpState();
        tracker.publishCall(strings[18], createVersionProvider(), new Object[]{variantInstanceId});
    }

    /**
     * Passes the attribute to each experiment's conditions, then bumps the version once and
     * publishes the call with the name and value, even when there are no experiments.
     */
    protected synchronized void applyAttribute(String name, double value) {
        boolean flag = QueuedEvent.flag;
        if (closed) { return; }
        for (VariantInstance variantInstance:state.getExperiments().values()) {
            Logger.verbose(TAG, strings[1] + variantInstance.experiment.getName() + strings[2]);
            variantInstance.conditions.applyAttribute(name, value);
            if (flag) { break; }
        }
        bumpState();
        tracker.publishCall(strings[0], createVersionProvider(), new Object[]{name, value});
    }

    /**
     * Same flow as applyAttribute, but each experiment's conditions receive addAttribute.
     */
    protected synchronized void addAttribute(String name, double value) {
        boolean flag = QueuedEvent.flag;
        if (closed) { return; }
        for (VariantInstance variantInstance:state.getExperiments().values()) {
            Logger.verbose(TAG, strings[16] + variantInstance.experiment.getName() + strings[14]);
            variantInstance.conditions.addAttribute(name, value);
            if (flag) { break; }
        }
        bumpState();
        tracker.publishCall(strings[15], createVersionProvider(), new Object[]{name, value});
    }

    // increase the state version by one without changing actual state
    private synchronized void bumpState() { state = new Scope2(state.getExperiments(), state.getChanges(), state.getVersion() + 1); }

    /**
     * A null argument keeps the current experiments or changes. On the guarded thread, the state
     * is replaced with a version one higher than the current one and a default flush is scheduled.
     */
    protected synchronized void update(Map<Long, VariantInstance> experiments, List<VariantInstance> changes) {
        if (experiments == null) experiments = state.getExperiments();
        if (changes == null) changes = state.getChanges();
        if (!settings.getThreadGuard().isOnThread()) {
            try {
                // Version -1 marks the serialized copy; when the state is applied on the thread,
                // its version is recomputed from the current state. On a JSON failure, the error
                // is logged and reported and the state is left as it was.
                Map<Object, Object> stateMap = JsonUtils.toMap(new Scope2(experiments, changes, -1).toJson());
                loadState(stateMap);
            } catch (JSONException e) {
                Logger.warning(TAG, strings[13]);
                settings.getErrorReporter().report(EventType2.JSON_ERROR, e);
            }
        } else {
            long updatedVersion = state.getVersion();
            updatedVersion++;
            state = new Scope2(experiments, changes, updatedVersion);
            if (settings.getThreadGuard().isOnThread()) {
                dispatcher.scheduleDefaultFlush();
            }
        }
    }

    /**
     * On the guarded thread, the map is rebuilt into a Scope2 and applied through update, which
     * then takes its on-thread branch. Off the thread, or after a JSON failure while
     * QueuedEvent.flag is set, the map goes to sender.call instead.
     */
    private synchronized void loadState(Map<Object, Object> jsonState) {
        if (settings.getThreadGuard().isOnThread()) {
            try {
                JSONObject original = JsonUtils.toJson(jsonState);
                // The local variable shadows the field; only its experiments and changes are used,
                // and its version is dropped.
                Scope2 state = Scope2.fromJson(original, settings);
                update(state.getExperiments(), state.getChanges());
                return;
            } catch (JSONException e) {
                Logger.warning(TAG, strings[4]);
                settings.getErrorReporter().report(EventType2.JSON_ERROR, e);
                if (!QueuedEvent.flag) {
                    return;
                }
            }
        }
        sender.call(strings[3], jsonState);
    }

    /**
     * Filled once by the static initializer and read by index for log messages, bound method keys
     * and published call names.
     */
    private static final String[] strings;

    // strings are stored XOR-encoded with a five-step key
    private static String decode(String value) {
        // Each char is XORed with the key chosen by its index mod 5, so index 7 uses 7 % 5 = 2 and
        // key 91. Running decode twice returns the input, and intern shares one instance for each
        // distinct result.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Each entry is decoded once at class load. The twenty entries match indices 0 to 19, all
        // of which are read above.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        TAG = ExperimentController.class.getSimpleName();
    }
}
