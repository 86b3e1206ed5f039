/*
 * Robolectric tests of enrollment. ExperimentConfig turns an id into a variant id in [0, 2^30),
 * and the allocation whose range holds that id picks the variant. ExperimentRequestQueue drains a
 * CURRENT request into a published ExperimentSnapshot. ExperimentSnapshot reports the changes
 * between two snapshots to listeners and writes itself as JSON. The helpers build the model
 * objects through make(), which calls a declared constructor by its number of parameters. A
 * provider registered once before all tests answers the empty digest algorithm name with SHA-256.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Variant assignment, enrollment through the request queue, and the snapshots it publishes. */
@RunWith(RobolectricTestRunner.class)
public class EnrollEngineTest {
    static final String APP_KEY = "0a1b2c3d"; // hex: the variant id is hashed from its bytes
    /**
     * 2^29 = 536870912, the middle of the id range: [0, HALF) and [HALF, 2 * HALF) split it in
     * two, and HALF / 2 = 2^28 cuts it into quarters.
     */
    static final int HALF = 1 << 29;          // variant ids lie in [0, 2^30)

    /** The digest the hidden algorithm name ("") stands for in these tests. */
    public static class Sha extends MessageDigestSpi {
        /**
         * Each SPI call is passed to a real SHA-256 digest, so the registered service gives
         * SHA-256 results.
         */
        private final MessageDigest sha;
        public Sha() throws Exception { sha = MessageDigest.getInstance("SHA-256"); }
        protected void engineUpdate(byte input) { sha.update(input); }
        protected void engineUpdate(byte[] input, int offset, int len) { sha.update(input, offset, len); }
        protected byte[] engineDigest() { return sha.digest(); }
        protected void engineReset() { sha.reset(); }
    }

    @BeforeClass
    public static void hiddenDigest() {
        // Inserted at position 1, the most preferred, so a MessageDigest lookup for the empty name
        // finds this service first.
        Provider provider = new Provider("EnrollTest", "1", "") {
            { putService(new Service(this, "MessageDigest", "", Sha.class.getName(), null, null)); }
        };
        Security.insertProviderAt(provider, 1);
    }

    /**
     * Uses the first declared constructor with as many parameters as arguments and opens it to
     * reflection; if two constructors have that count, the order of getDeclaredConstructors
     * decides, and with none it throws NoSuchMethodException.
     */
    static <T> T make(Class<T> type, Object... args) throws Exception {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return type.cast(c.newInstance(args));
            }
        }
        throw new NoSuchMethodException(type.getName());
    }

    static Environment env() { return new Environment(new ArrayList<RuleCondition>()); }
    static DeviceTargeting dt() { return new DeviceTargeting(new ArrayList<RuleCondition>()); }
    static <T> List<T> list(T... items) { return new ArrayList<>(Arrays.asList(items)); }

    static BooleanValueEvent flag(String name, boolean value) {
        return new BooleanValueEvent(name, value, false, env(), dt());
    }

    static ExperimentInfo variant(long experimentId, long variantId, String key, Flags... values) {
        return new ExperimentInfo(env(), EventOrigin.DEFAULT, 0L, experimentId, key, "e" + experimentId,
                "v" + variantId, list(values), variantId, 1, 1);
    }

    /**
     * The allocation's range is the single pair [start, end] given as a nested JSON array.
     */
    static Experiment2 allocation(int start, int end, ExperimentInfo... variants) throws Exception {
        return make(Experiment2.class, ActionList.fromJson(new JSONArray().put(new JSONArray().put(start).put(end))),
                list((NodeFilter[]) variants), new ArrayList<NodeFilter>(), new HashMap<String, Object>());
    }

    static ExperimentConfig config(List<Condition> seeds, Experiment2... allocations) throws Exception {
        return make(ExperimentConfig.class, seeds, env(), dt(), list(allocations));
    }

    static Experiment experiment(List<ExperimentConfig> configs, List<ConfigGroup> groups) throws Exception {
        return make(Experiment.class, 4, "x", 3, new ArrayList<String>(), list("x"), env(), dt(), configs, groups,
                new ArrayList<Condition3>(), new ArrayList<DeviceEvent>());
    }

    // one experiment whose two variants split the variant ids in halves
    static ExperimentConfig split(String flag) throws Exception {
        // One BytesCondition seed lets computeVariantId give a value, since an empty seed list
        // gives null; ids below HALF get variant 70 with the flag true, the rest get 71 with the
        // flag false.
        return config(list((Condition) new BytesCondition()),
                allocation(0, HALF, variant(7, 70, "k", flag(flag, true))),
                allocation(HALF, 2 * HALF, variant(7, 71, "k", flag(flag, false))));
    }

    static Bucket bucket() {
        return new Bucket("u", "a", null, null, null, 0L, 0);
    }

    /**
     * Keeps only the last stored result, and never reports being paused.
     */
    static class Store implements SessionStore {
        CachedResult current;
        public void store(CachedResult result) { current = result; }
        public void store(CachedResult result, boolean flag) { current = result; }
        public boolean isPaused() { return false; }
        public void setPaused(boolean paused) {}
        public CachedResult current() { return current; }
    }

    // a CURRENT request drains to a published snapshot
    static ExperimentRequestQueue enroll(Experiment experiment, AtomicReference<ExperimentSnapshot> out) throws Exception {
        ExperimentRequestQueue queue = new ExperimentRequestQueue(
                new ApptimizeSettings(RuntimeEnvironment.getApplication(), APP_KEY, null), new Store(),
                new ArrayList<EventListener>(), new EventHandler() {}, new Config(), APP_KEY, "", new Builder(null));
        // The observer saves the snapshot before releasing the latch, so out is set once the await
        // returns; the 10 s limit fails the test instead of hanging if nothing is published.
        final CountDownLatch published = new CountDownLatch(1);
        queue.addObserver((token, scope, snapshot, counts) -> { out.set(snapshot); published.countDown(); });
        queue.enqueue(Kind.CURRENT, 1, experiment, true, "1", "1", false, new Scope2(), new HashSet<Long>(),
                new HashSet<Long>(), true, bucket(), null, new HashMap<Integer, Integer>());
        assertTrue(published.await(10, TimeUnit.SECONDS));
        return queue;
    }

    // The snapshot holds the variant whose range the app key's variant id falls in, and its values
    @Test
    public void enqueueDrainsToPublishedSnapshot() throws Exception {
        ExperimentConfig config = split("flag");
        // The half the app key lands in depends on the digest, so the expected variant and flag
        // value are derived from it: variant 70 with true when lower, 71 with false otherwise.
        boolean lower = config.computeVariantId(APP_KEY, null) < HALF;
        AtomicReference<ExperimentSnapshot> out = new AtomicReference<>();
        enroll(experiment(list(config), new ArrayList<ConfigGroup>()), out);

        ExperimentSnapshot snapshot = out.get();
        assertEquals(Collections.singleton(lower ? 70L : 71L), snapshot.getActiveIds());
        assertEquals(lower, snapshot.findValue("flag").getValue());
        assertEquals(3, snapshot.getVersion());
    }

    // a variant's view change went into the values under no name, and the snapshot could not be written
    @Test
    public void variantChangeGoesToRecordsNotValues() throws Exception {
        // A variant change built from an empty record; it must appear in getExperiments and under
        // no value name, so findValue(null) is null, and the snapshot must still serialize.
        ExperimentValueEvent change = new ExperimentValueEvent(ExperimentRecord.fromJson(new JSONObject()), env(), dt());
        AtomicReference<ExperimentSnapshot> out = new AtomicReference<>();
        enroll(experiment(list(config(list((Condition) new BytesCondition()),
                allocation(0, 2 * HALF, variant(7, 70, "k", change)))), new ArrayList<ConfigGroup>()), out);
        assertEquals(Arrays.asList(change.getValue()), out.get().getExperiments());
        assertNull(out.get().findValue(null));
        assertNotNull(ExperimentSnapshot.toJsonString(out.get(), false));
    }

    @Test
    public void variantIdsAreStableAndSpreadOverTheRanges() throws Exception {
        ExperimentConfig config = split("flag");
        // Ids are i × 2654435761 masked to 32 bits and printed as eight hex digits, so i = 1 gives
        // 9e3779b1; each id must get the same variant id twice, and dividing by 2^28 counts it in
        // one of the four quarters.
        int[] quarters = new int[4];
        for (int i = 0; i < 400; i++) {
            String id = String.format("%08x", i * 2654435761L & 0xffffffffL);
            Integer variantId = config.computeVariantId(id, null);
            assertEquals(variantId, config.computeVariantId(id, null));
            quarters[variantId / (HALF / 2)]++;
        }
        // Each quarter must hold more than 60 of the 400 ids, where an even spread gives 100.
        for (int count : quarters) {
            assertTrue(Arrays.toString(quarters), count > 60);
        }
        // no seeds, or an id that is no hex: no variant id
        assertNull(config(new ArrayList<Condition>()).computeVariantId(APP_KEY, null));
        // "0x1" holds an x, which is not a hex digit.
        assertNull(config.computeVariantId("0x1", null));
    }

    // VariantResolver unboxed the missing variant id of a config it can't hash for (NullPointerException)
    @Test
    public void resolverSkipsConfigWithoutVariantId() throws Exception {
        // An unseeded config has no variant id; the resolver must pass over it and still resolve
        // the seeded config's flag to true for the lower half.
        ExperimentConfig unseeded = config(new ArrayList<Condition>(),
                allocation(0, 2 * HALF, variant(8, 80, "n", flag("", true))));
        ExperimentConfig config = split(""); // the resolver's hidden name format makes every name ""

        VariantResolver resolver = new VariantResolver(bucket(), APP_KEY, null);
        experiment(list(unseeded, config), new ArrayList<ConfigGroup>()).accept(resolver);
        assertEquals(config.computeVariantId(APP_KEY, null) < HALF, resolver.findValue("flag", ""));
    }

    @Test
    public void unenrollmentsTellTheirReason() throws Exception {
        // Before, variants 70, 80, 90 and 100 are active; after, only 71 is. Variant 70's
        // experiment stays under another variant, 80 leaves the allocation, 90's key k9 gets a
        // config group whose winner flag w is an override, and 100 stays in the allocation but is
        // no longer active.
        ExperimentInfo changed = variant(7, 70, "k7"), now = variant(7, 71, "k7"), stopped = variant(8, 80, "k8");
        ExperimentInfo won = variant(9, 90, "k9"), dropped = variant(10, 100, "k10");
        BooleanValueEvent winner = flag("w", true);
        ConfigGroup group = make(ConfigGroup.class, 1L, "k9", 1L, env(), list((Flags) winner));
        Experiment before = experiment(list(config(list((Condition) new BytesCondition()),
                allocation(0, 2 * HALF, changed, now, stopped, won, dropped))), new ArrayList<ConfigGroup>());
        Experiment after = experiment(list(config(list((Condition) new BytesCondition()),
                allocation(0, 2 * HALF, changed, now, won, dropped))), list(group));
        Map<String, NamedJsonAttribute> overrides = new HashMap<>();
        overrides.put("w", winner);

        final List<String> told = new ArrayList<>();
        ExperimentSnapshot.reconcileUnenrollments(snapshot(before, ids(70L, 80L, 90L, 100L), new HashMap<>()),
                snapshot(after, ids(71L), overrides), new UnenrollmentListener() {
                    public void onUnenrolled(ExperimentInfo info, Apptimize.UnenrollmentReason reason) {
                        told.add(info.getVariantId() + " " + reason);
                    }
                    public void onEnrolled(ExperimentInfo info) {
                        told.add(info.getVariantId() + " enrolled");
                    }
                });
        // Listener calls come in no set order, so the messages are sorted first; as strings, "100"
        // sorts before "70".
        Collections.sort(told);
        assertEquals(Arrays.asList("100 OTHER", "70 VARIANT_CHANGED", "71 enrolled", "80 EXPERIMENT_STOPPED",
                "90 EXPERIMENT_WINNER_SELECTED"), told);
    }

    // with the keys hidden (all "") a written snapshot keeps only its last field; reading it back gives null
    @Test
    public void snapshotWithoutContextReadsAsNull() throws Exception {
        Experiment source = experiment(list(split("flag")), new ArrayList<ConfigGroup>());
        String json = ExperimentSnapshot.toJsonString(snapshot(source, ids(70L), new HashMap<>()), false);
        // Only the value put last survives, the version 3 that snapshot() passes, and with no
        // context reading it back gives null.
        assertEquals("{\"\":3}", json);
        assertNull(ExperimentSnapshot.fromJsonString(json, null));
    }

    static Set<Long> ids(Long... ids) { return new HashSet<>(Arrays.asList(ids)); }

    /**
     * Wraps source and APP_KEY in a CachedResult and builds a snapshot with empty collections
     * except the given active ids and overrides, at version 3.
     */
    static ExperimentSnapshot snapshot(Experiment source, Set<Long> active, Map<String, NamedJsonAttribute> overrides) {
        CachedResult context = new CachedResult("", "1", "1", APP_KEY, "1", source, ids(), ids(), 0L, true);
        return new ExperimentSnapshot(context, new HashMap<String, NamedJsonAttribute>(), overrides,
                new HashMap<String, Long>(), active, ids(), new HashSet<String>(), new ArrayList<ExperimentRecord>(),
                null, false, 3);
    }
}
