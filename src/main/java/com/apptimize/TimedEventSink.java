/*
 * Receives time changes, named events with payloads and fields, and attributes under a key prefix.
 */
package com.apptimize;

import java.util.Map;

public interface TimedEventSink {
    void onTimeChanged(long time);
    void onEvent(String name, Payload value, Map<String, Object> fields);
    void setAttribute(KeyPrefix namespace, String attribute, Object value);
}
