package com.apptimize;

import java.util.List;

class CacheEntry {
    static CacheEntry of(CachedValue value) { return null; }
    static CacheEntry of(List<Condition2> list) { return null; }
    CachedValue getValue() { return null; }
    List<Condition2> getList() { return null; }
}
