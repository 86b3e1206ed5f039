package com.apptimize;

import java.util.Comparator;

class ThreadOrdering implements Comparator<Thread> {
    public int compare(Thread a, Thread b) { return 0; }
}
