/*
 * A named event logger that can be enabled, taking properties as a map or array.
 */
package com.apptimize;

import java.util.Map;

public interface EventLogger2 {
    boolean isEnabled();
    String getName();
    void logEvent(String event, Map<String, String> properties);
    void logEventArgs(String event, String[] keyValuePairs);
}
