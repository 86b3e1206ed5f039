/*
 * A store of settings that can be told to reload itself.
 */
package com.apptimize;


public interface SettingsStore {
    void reload() ;
}
