package com.apptimize;


class KeySource extends ValueSource {
    KeySource(String key) {
    }
    String getKey() { return null; }
}
