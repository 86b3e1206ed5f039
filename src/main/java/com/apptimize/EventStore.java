package com.apptimize;

/**
 * A store of events and settings, as EventDatabaseHelper.getInstance hands it out.
 */
public interface EventStore {
    /**
     * The database behind this store, with its read and write sides.
     */
    DataStore getDatabase();
}
