/*
 * Holds the latest cached result and a paused flag; SessionState implements it.
 */
package com.apptimize;


public interface SessionStore {
    void store(CachedResult result) ;
    void store(CachedResult result, boolean flag) ;
    boolean isPaused() ;
    void setPaused(boolean paused) ;
    CachedResult current() ;
}
