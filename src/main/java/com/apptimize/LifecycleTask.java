package com.apptimize;

// A process lock that only marks the start and the stop of the guarded work.
public abstract class LifecycleTask implements ProcessLock {
    abstract void onStart() ;
    abstract void onStop() ;

    /**
     * Locking only calls onStart; it neither blocks nor excludes other threads.
     */
    public void lock() {
        onStart();
    }

    public void unlock() {
        onStop();
    }
}
