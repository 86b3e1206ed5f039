package com.apptimize;

import java.util.List;

class LruCache<T> {
    LruCache(int capacity) {
    }
    void add(T item) {}
    Iterable<T> items() { return null; }
    List<T> getAll() { return null; }
}
