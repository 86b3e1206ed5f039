package com.apptimize;


class CountTracker {
    CountTracker.Counter counter;
    static interface Counter {
        long getCount() ;
    }
}
