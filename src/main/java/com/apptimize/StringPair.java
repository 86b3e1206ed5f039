package com.apptimize;

public class StringPair {
    public final String key;
    public final String value;

    public StringPair(String _key, String _value) {
        key = _key;
        value = _value;
    }
}
