package com.apptimize;

import org.json.JSONException;

/** A value that a {@link LocalStore} keeps under a key: read with get, written back with set. */
abstract class Setting<T> {
    abstract String getKey() ;
    /**
     * Throws when the stored JSON cannot be read as the value.
     */
    abstract T get() throws JSONException ;
    abstract void set(T value) ;
    public boolean isDefault() { return false; }
}
