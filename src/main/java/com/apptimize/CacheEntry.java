package com.apptimize;

import java.util.List;

/** An entry of KeyedValueCache: a cached value or a cached view path. */
class CacheEntry {
    private final CachedValue value;
    private final List<Condition2> list;

    /**
     * The factories set exactly one of value and list, leaving the other null; callers tell the
     * two kinds apart by which getter returns non-null.
     */
    private CacheEntry(CachedValue value, List<Condition2> list) {
        this.value = value;
        this.list = list;
    }

    static CacheEntry of(CachedValue value) {
        return new CacheEntry(value, null);
    }

    static CacheEntry of(List<Condition2> list) {
        return new CacheEntry(null, list);
    }

    CachedValue getValue() {
        return value;
    }

    List<Condition2> getList() {
        return list;
    }
}
