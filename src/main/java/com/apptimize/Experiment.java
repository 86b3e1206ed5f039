/*
 * Holds one experiment definition read from JSON: format version, name, priority, tags, names,
 * targeting and exclusion rules, and lists of variant definitions, overrides, metrics and events.
 * fromJson validates the input and builds an instance whose lists cannot be modified, and toJson
 * writes it back out. The derived data (variants by id, variant list, rule list, experiment
 * records and the SdkParameters snapshot) is built lazily by ensureLoaded, which walks this node
 * with a visitor. getChildren supplies the child nodes, and matches hands this node to a visitor.
 * When FlowControl.mode is nonzero, every list loop stops after its first element.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Experiment extends ContextSource implements ConfigNode, NodeFilter {

    private final int formatVersion;
    private final String name;
    private final int priority;
    private final List<String> tags;
    private final List<String> names;
    private final Environment targeting;
    private final DeviceTargeting exclusions;
    private final List<ExperimentConfig> variantDefs;
    private final List<ConfigGroup> overrides;
    private final List<Condition3> metrics;
    private final List<DeviceEvent> events;

    private boolean loaded = false;
    /**
     * This class never writes to this map or the three lists below; they are filled only during
     * the visit in ensureLoaded, which passes this instance to SdkSnapshotBuilder. Read them
     * through the getters, which call ensureLoaded first.
     */
    final Map<Long, ExperimentInfo> variantsById = new HashMap<>();
    List<ExperimentInfo> variantList = new ArrayList<>();
    List<NodeJsonSource> ruleList = new ArrayList<>();
    List<ExperimentRecord> experimentRecords = new ArrayList<>();
    /**
     * Null until ensureLoaded finishes its visit; after that it is set once and read through
     * getSnapshot.
     */
    private SdkParameters snapshot;

    // Strings are stored XOR-obfuscated and decoded once at class load.
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    /**
     * XORs each character with a key chosen by its position modulo 5, so the five keys repeat
     * along the string; applying the same keys twice gives back the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Leaves every field null or -1, so only instances built by fromJson carry definition data;
     * the lazily filled collections still start empty.
     */
    public Experiment() {
        formatVersion = -1;
        name = null;
        priority = -1;
        tags = null;
        names = null;
        targeting = null;
        exclusions = null;

        variantDefs = null;
        overrides = null;
        metrics = null;
        events = null;
    }

    /**
     * Copies each incoming list into a new unmodifiable list, so later changes to the caller's
     * lists do not reach this instance and the getters cannot be used to change it.
     */
    private Experiment(final int formatVersion,
                       final String name,
                       final int priority,
                       final List<String> tags,
                       final List<String> names,
                       final Environment targeting,
                       final DeviceTargeting exclusions,
                       final List<ExperimentConfig> experiments,
                       final List<ConfigGroup> overrides,
                       final List<Condition3> metrics,
                       final List<DeviceEvent> events) {
        this.formatVersion = formatVersion;
        this.name = name;
        this.priority = priority;
        this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
        this.names = Collections.unmodifiableList(new ArrayList<>(names));
        this.targeting = targeting;
        this.exclusions = exclusions;

        this.variantDefs = Collections.unmodifiableList(new ArrayList<>(experiments));
        this.overrides = Collections.unmodifiableList(new ArrayList<>(overrides));
        this.metrics = Collections.unmodifiableList(new ArrayList<>(metrics));
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static Experiment fromJson(final JSONObject experimentDef,
                                      final ApptimizeSettings properties) {
        try {
            // The static mode is read once, so every loop in this parse sees the same value.
            final int mode = FlowControl.mode;
            final int format = experimentDef.getInt(strings[18]);
            // Only format version 4 is accepted; any other value, such as 3, raises
            // DecodeException before any other field is read.
            if (4 != format) {
                throw new DecodeException(strings[9]);
            }
            final String name = experimentDef.getString(strings[14]);
            // getString already throws when the key is absent, so this check mainly rejects an
            // empty name.
            if (name == null || "".equals(name)) {
                throw new DecodeException(strings[21]);
            }
            final int priority = experimentDef.getInt(strings[19]);

            final List<String> tags = new ArrayList<>();
            // Tags are optional: optJSONArray yields null for a missing key, and the list then
            // stays empty.
            final JSONArray tagsArray = experimentDef.optJSONArray(strings[20]);
            if (tagsArray != null) {
                for (int i=0 ; i<tagsArray.length() ; i++) {
                    tags.add(tagsArray.getString(i));
                    if (mode != 0) {
                        BuildConfig.counter++;
                        break;
                    }
                }
            }

            final List<String> names = new ArrayList<>();
            // Names are required: getJSONArray throws if the key is missing, each entry must be a
            // non-empty string (whitespace is not checked), and an empty array is rejected just
            // after the loop.
            final JSONArray namesArray = experimentDef.getJSONArray(strings[16]);
            for (int i=0 ; i<namesArray.length() ; i++) {
                final String entryName = namesArray.getString(i);
                if (entryName == null || "".equals(entryName)) {
                    throw new DecodeException(strings[15]);
                }
                names.add(entryName);
                if (mode != 0) {
                    break;
                }
            }
            if (names.size() == 0) {
                throw new DecodeException(strings[17]);
            }

            // Targeting and exclusions are read from the same top-level object rather than a
            // nested key, just as toJson lets them write their entries into the output object
            // directly.
            final Environment targeting = Environment.fromJson(experimentDef, properties);
            final DeviceTargeting exclusions = DeviceTargeting.fromJson(experimentDef, properties);

            List<ExperimentConfig> variantDefs = new ArrayList<>();
            // Variants, overrides, metrics and events are optional arrays parsed in the same way,
            // each element through its own type's fromJson with the same settings.
            final JSONArray variantsArray = experimentDef.optJSONArray(strings[13]);
            if (variantsArray != null) {
                for (int i=0 ; i<variantsArray.length() ; i++) {
                    final JSONObject variantObject = variantsArray.getJSONObject(i);
                    final ExperimentConfig variantDef = ExperimentConfig.fromJson(variantObject, properties);
                    variantDefs.add(variantDef);
                    if (mode != 0) {
                        break;
                    }
                }
            }

            List<ConfigGroup> overrides = new ArrayList<>();
            final JSONArray overridesArray = experimentDef.optJSONArray(strings[12]);
            if (overridesArray != null) {
                for (int i=0 ; i<overridesArray.length() ; i++) {
                    final JSONObject overrideObject = overridesArray.getJSONObject(i);
                    overrides.add(ConfigGroup.fromJson(overrideObject, properties));
                    if (mode != 0) {
                        break;
                    }
                }
            }

            final List<Condition3> metrics = new ArrayList<>();
            final JSONArray metricsArray = experimentDef.optJSONArray(strings[10]);
            if (metricsArray != null) {
                for (int i=0 ; i<metricsArray.length() ; i++) {
                    final JSONObject metricObject = metricsArray.getJSONObject(i);
                    metrics.add(Condition3.fromJson(metricObject, properties));
                    if (mode != 0) {
                        break;
                    }
                }
            }

            final List<DeviceEvent> events = new ArrayList<DeviceEvent>();
            final JSONArray eventsArray = experimentDef.optJSONArray(strings[11]);
            if (eventsArray != null) {
                for (int i = 0; i < eventsArray.length(); i++) {
                    final JSONObject eventObject = eventsArray.getJSONObject(i);
                    events.add(DeviceEvent.fromJson(eventObject, properties));
                    if (mode != 0) {
                        break;
                    }
                }
            }

            return new Experiment(format, name, priority, tags, names, targeting, exclusions, variantDefs, overrides, metrics, events);
        } catch (Throwable thrown) {
            // Any failure, including JSONException and DecodeException, leaves through sneakyThrow
            // unwrapped, so callers see the original exception type although fromJson declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * SneakyThrows lets a JSONException from put escape without a throws clause.
     */
    @Override
    @SneakyThrows
    public JSONObject toJson() {
        final int mode = FlowControl.mode;
        JSONObject info = new JSONObject();
        info.put(strings[2], formatVersion);
        info.put(strings[7], name);
        info.put(strings[5], priority);
        // Empty optional lists are left out instead of being written as empty arrays, while names
        // is always written.
        if (!tags.isEmpty()) {
            JSONArray tagsArray = new JSONArray();
            for(String tag : tags) {
                tagsArray.put(tag);
                if (mode != 0) {
                    break;
                }
            }
            info.put(strings[6], tagsArray);
        }
        JSONArray namesArray = new JSONArray();
        for(String name : names) {
            namesArray.put(name);
            if (mode != 0) {
                break;
            }
        }
        info.put(strings[8], namesArray);
        // Both add their own entries straight into info instead of a nested object.
        targeting.writeTo(info);
        exclusions.writeTo(info);
        if (!variantDefs.isEmpty()) {
            JSONArray variantsArray = new JSONArray();
            for(ExperimentConfig variantDef : variantDefs) {
                variantsArray.put(variantDef.toJson());
                if (mode != 0) {
                    break;
                }
            }
            info.put(strings[4], variantsArray);
        }
        if (!overrides.isEmpty()) {
            JSONArray overridesArray = new JSONArray();
            for(ConfigGroup override : overrides) {
                overridesArray.put(override.toJson());
                if (mode != 0) {
                    break;
                }
            }
            info.put(strings[1], overridesArray);
        }
        if (!metrics.isEmpty()) {
            JSONArray metricsArray = new JSONArray();
            for(Condition3 metric : metrics) {
                metricsArray.put(metric.toJson());
                if (mode != 0) {
                    break;
                }
            }
            info.put(strings[3], metricsArray);
        }
        if (!events.isEmpty()) {
            JSONArray eventsArray = new JSONArray();
            for(DeviceEvent event : events) {
                eventsArray.put(event.toJson());
                if (mode != 0) {
                    break;
                }
            }
            info.put(strings[0], eventsArray);
        }
        return info;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public List<String> getNames() {
        return names;
    }

    @Override
    public List<RuleCondition> getTargeting() {
        return targeting.getConditions();
    }

    @Override
    public List<RuleCondition> getExclusions() {
        return exclusions.getConditions();
    }

    public List<DeviceEvent> getEvents() {
        return events;
    }

    public List<ConfigGroup> getOverrides() {
        return overrides;
    }

    /**
     * Synchronized so concurrent first callers build the derived data only once. loaded is set
     * before the visit, so a same-thread call reached during the visit returns at once with
     * snapshot still null, and if the visit throws, later calls do not retry.
     */
    private synchronized void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            final SdkParametersBuilder parametersBuilder = SdkParametersBuilder.newBuilder();
            final SdkSnapshotBuilder snapshotBuilder = new SdkSnapshotBuilder(this, parametersBuilder);
            final DelegatingVisitor visitor = new DelegatingVisitor(snapshotBuilder);
            accept(visitor);

            // all nodes have been visited, build the snapshot
            snapshot = parametersBuilder.build();
        }
    }

    /**
     * Returns null for an id that no variant carries; the long is boxed to a Long key, so lookups
     * match by value.
     */
    public ExperimentInfo getVariant(long variantId) {
        ensureLoaded();
        return variantsById.get(variantId);
    }

    /**
     * Returns the live list rather than a copy, so any change a caller makes is seen by every
     * later caller; getVariants and getRuleList behave the same way.
     */
    @Override
    public List<ExperimentRecord> getExperimentRecords() {
        ensureLoaded();
        return experimentRecords;
    }

    public List<Condition3> getMetrics() {
        return metrics;
    }

    public List<ExperimentInfo> getVariants() {
        ensureLoaded();
        return variantList;
    }

    public List<NodeJsonSource> getRuleList() {
        ensureLoaded();
        return ruleList;
    }

    public SdkParameters getSnapshot() {
        ensureLoaded();
        return snapshot;
    }

    @Override
    public boolean matches(ConfigValueVisitor visitor) {
        // Passes this node to the visitor, which decides the result.
        return visitor.accept(this);
    }

    @Override
    public List<NodeFilter> getChildren() {
        // Builds a fresh list on each call, in the order variant definitions, overrides, metrics,
        // events; targeting and exclusions are not children. With 2 variants, 1 override and no
        // metrics or events, the result has 3 entries, variants first.
        List<NodeFilter> children = new ArrayList<>();
        children.addAll(variantDefs);
        children.addAll(overrides);
        children.addAll(metrics);
        children.addAll(events);
        return Collections.unmodifiableList(children);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }

}
