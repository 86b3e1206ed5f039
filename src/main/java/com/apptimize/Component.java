package com.apptimize;


/**
 * A part of the SDK whose state is kept in a {@link LocalStore}: it hands out a supplier of its state's
 * version, reloads its stored settings, schedules them to be saved, and hears when they were saved.
 */
public interface Component extends CounterHost {
    ValueSupplier<Long> createVersionProvider() ;
    void reload() ;
    /**
     * pause schedules the save; notifyChanged is called once it has been saved.
     */
    void pause() ;
    void notifyChanged() ;
}
