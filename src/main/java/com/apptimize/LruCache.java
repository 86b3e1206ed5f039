package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last `capacity` items added; adding to a full cache drops the oldest.
 */
class LruCache<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<T>();

    LruCache(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        // Capacity must be at least 1. With 0, removeFirst on the empty list throws.
        if (items.size() >= capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    // oldest first
    synchronized List<T> getAll() {
        // This returns a copy, so callers may iterate while others add.
        return new ArrayList<T>(items);
    }
}
