/*
 * Synchronized map of property values whose keys are qualified by prepending a KeyPrefix string to
 * the plain key. The writers merge and removeKeys hold the instance lock and clear a cached
 * read-only snapshot when something changed. getEntries rebuilds that snapshot lazily, and
 * getUnqualifiedMap and filter iterate only the snapshot, never the live map. Instances come from
 * JSON, either as-is or with keys given the DEFAULT prefix, and toJson turns the live map back
 * into a JSONObject.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PropertyMap {
    /**
     * Live map; every access goes through a method synchronized on this instance.
     */
    private Map<String, Object> values = new HashMap<String, Object>();
    /**
     * Unmodifiable snapshot of values; null means stale, and getEntries rebuilds it on next use.
     */
    private Map<String, Object> cache = null;

    private static String prefixKey(KeyPrefix prefix, String key) {
        // If getPrefix returned "d.", key "x" would become "d.x".
        return new StringBuilder()
                .append(prefix.getPrefix())
                .append(key)
                .toString();
    }

    PropertyMap() {}

    private PropertyMap(Map<String, Object> values) {
        // Copies the given map, so later changes to the caller's map do not reach this instance.
        this.values = new HashMap<String, Object>(values);
    }

    /**
     * SneakyThrows lets checked exceptions from JsonUtils.toMap propagate without being declared.
     */
    @SneakyThrows
    static PropertyMap fromJson(JSONObject json) {
        Map<String, Object> values = JsonUtils.toMap(json);
        return new PropertyMap(values);
    }

    @SneakyThrows
    static PropertyMap fromPrefixedJson(JSONObject json) {
        boolean booleanValue = BuildConfig2.flag;
        Map<String, Object> input = JsonUtils.toMap(json);
        Map<String, Object> output = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : input.entrySet()) {
            output.put(prefixKey(KeyPrefix.DEFAULT, entry.getKey()), entry.getValue());
            // With BuildConfig2.flag set, only the first entry is copied.
            if(booleanValue) break;
        }
        return new PropertyMap(output);
    }

    synchronized JSONObject toJson() {
        return new JSONObject(this.values);
    }

    synchronized boolean merge(KeyPrefix prefix, Map<String, Object> map) {
        boolean booleanValue = BuildConfig2.flag;
        boolean changed = false;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String qualifiedKey = prefixKey(prefix, entry.getKey());
            Object value = entry.getValue();
            // An entry counts as a change when ConditionUtil.areEqual finds it differs from the
            // stored value; a null value deletes the key. For example, with "d.x"=1 stored,
            // merging {x:2} stores 2, returns true and clears the snapshot.
            if (!ConditionUtil.areEqual(value, this.values.get(qualifiedKey)) || booleanValue) {
                changed = true;
                if (value == null) {
                    this.values.remove(qualifiedKey);
                    if (booleanValue) {
                        this.values.put(qualifiedKey, value);
                    }
                }
                else {
                    this.values.put(qualifiedKey, value);
                }
            }
            if(booleanValue) break;
        }

        // The snapshot is dropped only on a change, so a merge that changes nothing keeps the
        // existing snapshot valid.
        if(changed) {
        	this.cache = null;
        }

        return changed;
    }

    synchronized void removeKeys(KeyPrefix prefix) {
        boolean changed = false;
        boolean booleanValue = BuildConfig2.flag;
        Iterator<Map.Entry<String,Object>> iter = this.values.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String,Object> entry = iter.next();
            // A non-null unqualified key means the entry belongs to this prefix, and such entries
            // are removed.
            String key = prefix.getUnqualifiedKey(entry.getKey());
            if (key != null) {
                Object value = entry.getValue();
                changed = value != null;
                // Removing through the iterator avoids ConcurrentModificationException during the
                // loop.
                iter.remove();
            }
            if (booleanValue) break ;
        }

        if (changed){
            this.cache = null;
        }
    }

    synchronized Object getValue(KeyPrefix prefix, String key) {
        return this.values.get(prefixKey(prefix, key));
    }

    /**
     * Not synchronized itself: getEntries takes the lock to fetch the snapshot, and iteration then
     * runs on that immutable copy. Keys come back without the prefix, and entries under other
     * prefixes are left out.
     */
    public Map<String, Object> getUnqualifiedMap(KeyPrefix prefix) {
        boolean booleanValue = BuildConfig2.flag;
        Map<String, Object> output = new HashMap<String, Object>();
        Map<String, Object> entries = getEntries();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            String key = prefix.getUnqualifiedKey(entry.getKey());
            if (key != null) {
                output.put(key, entry.getValue());
            }
            if(booleanValue) break;
        }
        return Collections.unmodifiableMap(output);
    }

    public static EntryFilter newFilter() {
        return new EntryFilterImpl();
    }

    /**
     * Same snapshot pattern as getUnqualifiedMap, but keys stay qualified and EntryFilter.accept
     * picks the entries.
     */
    public Map<String, Object> filter(EntryFilter filter) {
        boolean booleanValue = BuildConfig2.flag;
        Map<String, Object> output = new HashMap<String, Object>();
        Map<String, Object> entries = this.getEntries();
        for(Map.Entry<String, Object> entry : entries.entrySet()) {
            if (filter.accept(entry)) {
                output.put(entry.getKey(), entry.getValue());
            }
            if(booleanValue) break;
        }
        return Collections.unmodifiableMap(output);
    }

    /**
     * The snapshot is reused until a write clears it; being unmodifiable, it can be shared with
     * callers without copying.
     */
    synchronized Map<String, Object> getEntries() {
        if (this.cache == null) {
            this.cache = Collections.unmodifiableMap(new HashMap<String, Object>(this.values));
        }
        return this.cache;
    }
}
