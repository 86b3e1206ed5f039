package com.apptimize;


public interface LifecycleHost {
    void register(ActivityWatcher watcher) ;
}
