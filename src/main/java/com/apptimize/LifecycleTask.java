package com.apptimize;

import java.io.IOException;

public abstract class LifecycleTask implements ProcessLock {
    abstract void onStart() ;
    abstract void onStop() ;
    public void lock() throws IOException {}
    public void unlock() throws IOException {}
}
