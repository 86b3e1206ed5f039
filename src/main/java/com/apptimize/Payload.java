package com.apptimize;

/**
 * Where an event comes from; SyncSession retires queued records by it.
 */
public enum Payload {
    /**
     * The only source there is, so a set of payloads holds at most this one.
     */
    EVENT("");

    private final String key;

    Payload(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
