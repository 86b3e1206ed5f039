/*
 * Map from keys to CacheEntry objects, each built from either a CachedValue or a list of
 * Condition2, with every method synchronized on the cache instance. Values and lists go into the
 * same map, so storing one under a key replaces the other.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedValueCache<K> {

    private final Map<K, CacheEntry> entries;

    /**
     * With weak keys, the WeakHashMap drops an entry once its key is no longer strongly reachable,
     * so a lookup can start returning null without remove ever being called.
     */
    public KeyedValueCache(final boolean useWeakRefs) {
        if (useWeakRefs) {
            entries = new WeakHashMap<K, CacheEntry>();
        } else {
            entries = new HashMap<K, CacheEntry>();
        }
    }

    public synchronized CachedValue getValue(final K key) {
        // A null result means either that there is no entry for the key or that the entry's
        // getValue returned null; callers cannot tell these two cases apart.
        CacheEntry entry = entries.get(key);
        if (entry != null) {
            return entry.getValue();
        }
        return null;
    }

    public synchronized void putValue(final K key, final CachedValue value) {
        entries.put(key, CacheEntry.of(value));
    }

    public synchronized List<Condition2> getList(final K key) {
        CacheEntry entry = entries.get(key);
        if (entry != null) {
            return entry.getList();
        }
        return null;
    }

    public synchronized void putList(final K key, final List<Condition2> value) {
        entries.put(key, CacheEntry.of(value));
    }

    public synchronized void remove(final K key) {
        entries.remove(key);
    }

    public synchronized Collection<CachedValue> getValues() {
        boolean flag = ViewUtils.counter != 0;
        Collection<CachedValue> list = new ArrayList<CachedValue>();
        for (CacheEntry entry : entries.values()) {
            if (entry.getValue() != null) {
                list.add(entry.getValue());
            }
            if (flag) {
                int count = CallCounter.count;
                count++;
                CallCounter.count = count;
                break;
            }
        }
        return list;
    }

    public synchronized Set<K> keys() {
        // Returns a copy, so callers can iterate after the lock is released and do not see later
        // changes.
        return new HashSet<K>(entries.keySet());
    }
}
