/*
 * Holds an unmodifiable copy of cached experiment state: the configuration context, per-name
 * variant and override values, active and pending ids, tags, timestamps and experiment records. It
 * converts that state to and from org.json objects whose keys come from a string table built in
 * the static initializer. The with* methods never mutate; they build a new snapshot from the
 * current collections, which the constructor copies again. findExperiments, getActiveKeys and
 * findValue read the Experiment configuration reached through the context, and
 * reconcileUnenrollments compares two snapshots to tell a listener which enrollments ended, why,
 * and which began.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable snapshot of the cached experiment state, which can be written to and read from JSON.
 */
public class ExperimentSnapshot {

    public static final String className = ExperimentSnapshot.class.getSimpleName();

    /**
     * Filled once by the static initializer and read only by index, both for log messages and for
     * JSON keys, so reordering entries changes what toJson writes and what fromJson looks up.
     */
    private static final String[] stringTable;

    private final CachedResult context;
    /**
     * Keyed by flag or variable name; findValue consults this map only when overrides has no entry
     * for the name.
     */
    private final Map<String, NamedJsonAttribute> variants;
    private final Map<String, NamedJsonAttribute> overrides;
    private final Map<String, Long> timestamps;
    /**
     * findExperiments resolves these through Experiment.getVariant, and reconcileUnenrollments
     * compares them with getVariantId, so they act as variant ids.
     */
    private final Set<Long> activeIds;
    private final Set<Long> pendingIds;
    private final Set<String> tags;
    private final List<ExperimentRecord> experiments;
    private final String identifier;
    private final boolean enabled;
    /**
     * Revision of the context's source when set through withContext; otherwise whatever the caller
     * or the parsed JSON supplied (0 when fromJson finds no value).
     */
    private final int version;

    /**
     * Each collection is copied into a fresh HashMap, HashSet or ArrayList and wrapped
     * unmodifiable, so later changes to the caller's collections never reach the snapshot; a null
     * collection already fails with NullPointerException inside its copy constructor.
     */
    public ExperimentSnapshot(
            CachedResult context,
            Map<String, NamedJsonAttribute> variants,
            Map<String, NamedJsonAttribute> overrides,
            Map<String, Long> timestamps,
            java.util.Set<Long> activeIds,
            java.util.Set<Long> pendingIds,
            java.util.Set<String> tags,
            List<ExperimentRecord> experiments,
            String identifier,
            boolean enabled,
            int version
    ) {

        this.context = context;
        this.variants = Collections.unmodifiableMap(new HashMap<>(variants));
        this.overrides = Collections.unmodifiableMap(new HashMap<>(overrides));
        this.timestamps = Collections.unmodifiableMap(new HashMap<>(timestamps));
        this.activeIds = Collections.unmodifiableSet(new HashSet<>(activeIds));
        this.pendingIds = Collections.unmodifiableSet(new HashSet<>(pendingIds));
        this.tags = Collections.unmodifiableSet(new HashSet<>(tags));
        this.experiments = Collections.unmodifiableList(new ArrayList<>(experiments));
        this.identifier = identifier;
        this.enabled = enabled;

        // Logs the copied list, which is the one the snapshot keeps and getExperiments returns.
        EventLogger.logExperiments(stringTable[23], this.experiments);

        // context is the only argument not already dereferenced by the copies above, so this check
        // is what rejects a null context; version is assigned only once it passes.
        if (context==null || variants==null || overrides==null || timestamps==null || activeIds==null || tags==null) {
            throw new NullPointerException();
        }

        this.version = version;
    }

    /**
     * Replaces the context; when the new context has a source, the version follows that source's
     * revision, e.g. revision 7 gives a snapshot whose getVersion is 7, otherwise the old version
     * is kept. Passing null reaches the constructor's check and throws NullPointerException.
     */
    public ExperimentSnapshot withContext(CachedResult cachedResult) {
        int version = this.version;
        if (cachedResult != null && cachedResult.getSource() != null) {
            version = cachedResult.getSource().getRevision();
        }

        return new ExperimentSnapshot(cachedResult, this.variants, overrides, timestamps, activeIds,
                pendingIds, tags, experiments, identifier, enabled, version);
    }

    /**
     * Rebuilds the context around a new source but keeps the current version, unlike withContext,
     * which takes the revision from the source.
     */
    public ExperimentSnapshot withSource(ContextSource source) {
        CachedResult cachedResult = context;
        if (cachedResult != null) {
            cachedResult = cachedResult.withSource(source);
        }

        return new ExperimentSnapshot(cachedResult, variants, overrides, timestamps, activeIds,
                pendingIds, tags, experiments, identifier, enabled, version);
    }

    /**
     * Logs every read before returning the unmodifiable list, so callers cannot add or remove
     * records.
     */
    public List<ExperimentRecord> getExperiments() {
        EventLogger.logMessage(stringTable[22]);
        return experiments;
    }

    public int getVersion() {
        return version;
    }

    public CachedResult getContext() {
        return context;
    }

    /**
     * These getters return the unmodifiable wrappers built in the constructor; any mutating call
     * on them throws UnsupportedOperationException.
     */
    public Map<String, NamedJsonAttribute> getVariants() {
        return variants;
    }

    public Map<String, NamedJsonAttribute> getOverrides() {
        return overrides;
    }

    public Set<String> getTags() {
        return tags;
    }

    public Map<String, Long> getTimestamps() {
        return timestamps;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Set<Long> getActiveIds() {
        return activeIds;
    }

    public Set<Long> getPendingIds() {
        return pendingIds;
    }

    // the value of a flag or variable: an instant update's or winner's first, else the enrolled variant's
    public NamedJsonAttribute findValue(String name) {
        // If overrides maps a name to A and variants maps it to B, A is returned; a name found in
        // neither map yields null.
        NamedJsonAttribute value = overrides.get(name);
        return value != null ? value : variants.get(name);
    }

    /**
     * Determines which experiments have been unenrolled between two experiment snapshots
     * and passes this information to an UnenrollmentListener.
     *
     * @param oldSnapshot The previous experiment snapshot, before unenrollment.
     * @param newSnapshot The current experiment snapshot, after unenrollment.
     * @param listener Optional. If set, this listener will be called for each unenrolled experiment and for each new or changed enrollment. If null, this is a no-op.
     */
    public static void reconcileUnenrollments(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot, UnenrollmentListener listener) {

        // no-op if no listener
        if (listener == null) {
            return;
        }

        // Set of old active ids, if old snapshot available
        Set<Long> oldIds = new HashSet<>();
        // A null old snapshot counts as having no enrollments, so every new enrollment reaches
        // onEnrolled.
        if (oldSnapshot != null) {
            oldIds.addAll(oldSnapshot.getActiveIds());
        }

        // New active ids and the experiments still present in the new configuration
        Set<Long> newActiveIds = new HashSet<>();
        Set<Long> configuredExperiments = new HashSet<>();
        if (newSnapshot != null){
            newActiveIds.addAll(newSnapshot.getActiveIds());
            // Collects the experiment id of every variant in the new configuration; an old
            // enrollment whose experiment is missing here is reported as stopped.
            Experiment config = newSnapshot.getConfig();
            if (config != null) {
                for (ExperimentInfo info : config.getVariants()) {
                    configuredExperiments.add(info.getExperimentId());
                }
            }
        }

        // Old enrollments, if old snapshot exists
        List<ExperimentInfo> oldEnrollments;
        if (oldSnapshot != null) {
            // Old ids resolve against the old snapshot's own configuration, so variants absent
            // from the new configuration still resolve; ids with no matching variant are dropped.
            oldEnrollments = oldSnapshot.findExperiments(oldIds);
        } else {
            oldEnrollments = new ArrayList<>();
        }

        // Winning flag keys, by key
        Set<String> winningFlagKeys;
        if (newSnapshot != null) {
            // Keys of override groups that have at least one flag among the new snapshot's
            // override values.
            winningFlagKeys = newSnapshot.getActiveKeys();
        } else {
            winningFlagKeys = new HashSet<>();
        }

        // New enrollments
        List<ExperimentInfo> newEnrollments;
        if (newSnapshot != null) {
            newEnrollments = newSnapshot.findExperiments(newActiveIds);
        } else {
            newEnrollments = new ArrayList<>();
        }

        // Any old ids that don't exist in new snapshot
        new HashSet<>(oldIds).removeAll(newActiveIds);

        // Experiment ids of the new enrollments
        Set<Long> newExperiments = new HashSet<>();
        for (ExperimentInfo info : newEnrollments) {
            newExperiments.add(info.getExperimentId());
        }

        // Now... for each old enrollment, find out why it was unenrolled (if it was)
        Set<Long> changedVariants = new HashSet<>();
        Set<Long> closedIds = new HashSet<>();
        // The checks run in order, so a winner outranks the other reasons. Example: old active
        // variant 5 of experiment 1; if the new active ids hold variant 6 of experiment 1,
        // experiment 1 is still configured and not winning, so VARIANT_CHANGED is reported and 1
        // is remembered; if they hold no variant of experiment 1, OTHER is reported.
        for (ExperimentInfo info : oldEnrollments) {
            closedIds.add(info.getExperimentId());
            // If it's winning, raise the UnenrollmentReason.EXPERIMENT_WINNER_SELECTED;
            // if it is no longer configured, report as UnenrollmentReason.EXPERIMENT_STOPPED
            if (winningFlagKeys.contains(info.getKey())) {
                listener.onUnenrolled(info, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
            } else if (!configuredExperiments.contains(info.getExperimentId())) {
                listener.onUnenrolled(info, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
            } else if (newExperiments.contains(info.getExperimentId())) {
                // if the experiment is enrolled but the variant is not, raise UnenrollmentReason.VARIANT_CHANGED
                if (!newActiveIds.contains(info.getVariantId())) {
                    listener.onUnenrolled(info, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                    changedVariants.add(info.getExperimentId());
                }
            } else {
                // if the experiment is no longer enrolled, report UnenrollmentReason.OTHER
                listener.onUnenrolled(info, Apptimize.UnenrollmentReason.OTHER);
            }
        }

        // Report new enrollments and enrollments whose variant changed
        Set<Long> oldExperiments = new HashSet<>();
        for (ExperimentInfo info : oldEnrollments){
            oldExperiments.add(info.getExperimentId());
        }

        // Continuing the example, variant 6 triggers onEnrolled because experiment 1 is in
        // changedVariants; every unenrollment callback comes before any enrollment callback.
        for (ExperimentInfo info : newEnrollments) {
            if (!oldExperiments.contains(info.getExperimentId()) || changedVariants.contains(info.getExperimentId())) {
                listener.onEnrolled(info);
            }
        }
    }

    /**
     * Returns the context's source only when it is an Experiment; any other source type, or a null
     * context or source, yields null, which makes findExperiments and getActiveKeys return empty
     * results.
     */
    public Experiment getConfig() {
        CachedResult cachedResult = getContext();
        if (cachedResult == null) {
            return null;
        }

        ContextSource source = cachedResult.getSource();
        if (!(source instanceof Experiment)) {
            return null;
        }

        return (Experiment) source;
    }

    /**
     * Result order follows the set's iteration, not the configuration; e.g. ids {3, 9} where only
     * 3 has a variant yield a one-element list.
     */
    public List<ExperimentInfo> findExperiments(Set<Long> ids) {
        List<ExperimentInfo> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }

        Experiment experiment = getConfig();
        if (experiment == null) {
            return result;
        }

        for (Long id : ids) {
            ExperimentInfo info = experiment.getVariant(id.longValue());
            if (info != null) {
                result.add(info);
            }
        }

        return result;
    }

    /**
     * A group is added once, at its first flag found among the override values, since the break
     * stops further checks; groups with null flags are skipped.
     */
    public Set<String> getActiveKeys() {
        Set<String> result = new HashSet<>();
        Experiment experiment = getConfig();
        if (experiment == null) {
            return result;
        }

        Collection<NamedJsonAttribute> values = getOverrides().values();
        for (ConfigGroup configGroup : experiment.getOverrides()) {
            if (configGroup.getFlags() == null) {
                continue;
            }

            for (Flags flags : configGroup.getFlags()) {
                if (values.contains(flags)) {
                    result.add(configGroup.getKey());
                    break;
                }
            }
        }

        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Returns null for a null snapshot or when serialization raises JSONException; the static
     * synchronized methods share the class lock, so serialization here and parsing in
     * fromJsonString never overlap.
     */
    public synchronized static String toJsonString(ExperimentSnapshot snapshot, boolean encrypt) {
        if (snapshot == null) return null;
        try {
            return snapshot.toJson(encrypt).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized static ExperimentSnapshot fromJsonString(String json, ApptimizeSettings settings) {
        try {
            return fromJson(new JSONObject(json), settings);
        } catch (JSONException | DecodeException e) {
            return null;
        }
    }

    /**
     * Writes each field under its string-table key; encrypt is passed only to the context's own
     * serialization.
     */
    public synchronized JSONObject toJson(boolean encrypt) throws JSONException {
        JSONObject json = new JSONObject();

        json.put(stringTable[5], context.toJson(encrypt));
        json.put(stringTable[0], variantsToJson());
        json.put(stringTable[4], overridesToJson());
        json.put(stringTable[10], experimentsToJson());
        json.put(stringTable[3], activeIdsToJson());
        json.put(stringTable[6], pendingIdsToJson());
        json.put(stringTable[7], tagsToJson());
        json.put(stringTable[9], identifier);
        json.put(stringTable[1], enabled);
        json.put(stringTable[8], timestampsToJson());
        json.put(stringTable[2], version);

        return json;
    }

    @SneakyThrows
    private synchronized JSONObject variantsToJson() {
        if (variants == null) {
            return null;
        }

        JSONObject result = new JSONObject();
        for (Map.Entry<String, NamedJsonAttribute> entry : variants.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toJson());
        }

        return result;
    }

    @SneakyThrows
    private synchronized JSONObject overridesToJson() {
        if (overrides == null) {
            return null;
        }

        JSONObject result = new JSONObject();
        for (Map.Entry<String, NamedJsonAttribute> entry : overrides.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toJson());
        }

        return result;
    }

    /**
     * Keeps the list's order, unlike the id and tag arrays, whose order follows HashSet iteration.
     */
    private synchronized JSONArray experimentsToJson() {
        if (experiments == null) {
            return null;
        }

        JSONArray result = new JSONArray();
        for (ExperimentRecord record : experiments) {
            result.put(record.toJson());
        }

        return result;
    }

    private synchronized JSONArray activeIdsToJson() {
        if (activeIds == null) {
            return null;
        }

        JSONArray result = new JSONArray();
        for (Long activeId : activeIds) {
            result.put(activeId);
        }

        return result;
    }

    private synchronized JSONArray pendingIdsToJson() {
        if (pendingIds == null) {
            return null;
        }

        JSONArray result = new JSONArray();
        for (Long pendingId : pendingIds) {
            result.put(pendingId);
        }

        return result;
    }

    private synchronized JSONArray tagsToJson() {
        if (tags == null) {
            return null;
        }

        JSONArray result = new JSONArray();
        for (String tag : tags) {
            result.put(tag);
        }

        return result;
    }

    /**
     * Values are written as longs, and parseTimestamps reads them back with optLong.
     */
    @SneakyThrows
    private synchronized JSONObject timestampsToJson() {
        if (timestamps == null) {
            return null;
        }

        JSONObject result = new JSONObject();
        for (Map.Entry<String, Long> entry : timestamps.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Missing keys fall back to defaults: absent objects or arrays, or values of another type
     * under those keys, parse to empty collections, identifier to null, enabled to false and
     * version to 0.
     */
    public static ExperimentSnapshot fromJson(JSONObject json, ApptimizeSettings settings) {
        if (json == null) {
            return null;
        }

        CachedResult context =
                parseContext(json.optJSONObject(stringTable[20]), settings);
        Map<String, NamedJsonAttribute> variants =
                parseVariants(json.optJSONObject(stringTable[13]), settings);
        Map<String, NamedJsonAttribute> overrides =
                parseVariants(json.optJSONObject(stringTable[14]), settings);
        List<ExperimentRecord> experiments =
                parseExperiments(json.optJSONArray(stringTable[12]), settings);
        Set<Long> activeIds =
                parseIds(json.optJSONArray(stringTable[11]));
        Set<Long> pendingIds =
                parseIds(json.optJSONArray(stringTable[18]));
        Set<String> tags =
                parseTags(json.optJSONArray(stringTable[16]));
        String identifier = json.optString(stringTable[19], null);
        boolean enabled = json.optBoolean(stringTable[15], false);
        Map<String, Long> timestamps =
                parseTimestamps(json.optJSONObject(stringTable[21]));
        int version = json.optInt(stringTable[17]);

        return new ExperimentSnapshot(context, variants, overrides,
                timestamps, activeIds, pendingIds, tags, experiments, identifier, enabled, version);
    }


    private static CachedResult parseContext(JSONObject json, ApptimizeSettings settings) {
        return CachedResult.fromJson(json, settings);
    }

    @SneakyThrows
    private static Map<String, NamedJsonAttribute> parseVariants(JSONObject json, ApptimizeSettings settings) {
        Map<String, NamedJsonAttribute> variants = new HashMap<>();
        if (json != null) {
            for (Iterator<String> iter = json.keys(); iter.hasNext();) {
                String key = iter.next();
                JSONObject variantJson = json.getJSONObject(key);
                NamedJsonAttribute variant = (NamedJsonAttribute) Flags.fromJson(variantJson, settings);
                variants.put(key, variant);
            }
        }

        return variants;
    }

    @SneakyThrows
    private static List<ExperimentRecord> parseExperiments(JSONArray json, ApptimizeSettings settings) {
        List<ExperimentRecord> experiments = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject experimentsJson = json.getJSONObject(i);
                // Array order is kept, so the record list matches the JSON order.
                ExperimentRecord experiment = ExperimentRecord.fromJson(experimentsJson);
                experiments.add(experiment);
            }
        }

        return experiments;
    }

    @SneakyThrows
    private static Set<Long> parseIds(JSONArray json) {
        Set<Long> ids = new HashSet<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                // Repeated ids collapse into one set entry; an element that cannot be read as a
                // long throws JSONException.
                Long id = json.getLong(i);
                ids.add(id);
            }
        }

        return ids;
    }

    @SneakyThrows
    private static Set<String> parseTags(JSONArray json) {
        Set<String> tags = new HashSet<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                // Repeated tags collapse into one set entry.
                String tag = json.getString(i);
                tags.add(tag);
            }
        }

        return tags;
    }

    private static Map<String, Long> parseTimestamps(JSONObject json) {
        Map<String, Long> timestamps = new HashMap<>();
        if (json != null) {
            for (Iterator<String> iter = json.keys(); iter.hasNext();) {
                String key = iter.next();
                // optLong yields 0 for a value that is not a number, so a bad entry is stored as 0
                // rather than rejected.
                Long time = json.optLong(key);
                timestamps.put(key, time);
            }
        }

        return timestamps;
    }

    // Decodes the string table used for log messages and JSON keys.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        stringTable = new String[encoded.length];
        // Each character is XORed with one of five keys chosen by its position modulo 5, so the
        // key sequence repeats every five characters.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 67;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 48;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal entries share one String instance.
            stringTable[index] = new String(chars).intern();
        }
    }

}
