package com.apptimize;

import java.util.Comparator;

/**
 * Orders threads by name, then by id, so that no two threads compare equal.
 */
class ThreadOrdering implements Comparator<Thread> {
    public int compare(Thread a, Thread b) {
        int byName = a.getName().compareTo(b.getName());
        if (byName != 0) {
            return byName;
        }
        // Ids break ties between threads that share a name.
        return Long.compare(a.getId(), b.getId());
    }
}
