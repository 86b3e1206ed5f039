package com.apptimize;

import org.json.JSONException;

abstract class Setting<T> {
    abstract String getKey() ;
    abstract T get() ;
    abstract void set(T value) ;
    public T getValue() throws JSONException { return null; }
    public void setValue(T value) {}
    public boolean isDefault() { return false; }
}
