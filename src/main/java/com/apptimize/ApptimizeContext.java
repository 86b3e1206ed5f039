package com.apptimize;

import java.util.Map;

/**
 * What a request builder takes from the SDK when it is made: the clock and the current attributes.
 * FAILURE and ATTRIBUTE_UPDATE are the record types SyncSession treats specially.
 */
public class ApptimizeContext {
    public static final int FAILURE = 1;
    public static final int ATTRIBUTE_UPDATE = 2;

    private final ClockSync clock;
    private final Map<String,Object> attributes;

    public ApptimizeContext(ClockSync clock, Map<String,Object> attributes) {
        this.clock = clock;
        this.attributes = attributes;
    }

    /**
     * Each call reads the clock again, so two calls on one context may give different times.
     */
    long currentTime() {
        return clock.currentTime();
    }

    /**
     * The map given at construction, not a copy; later changes to it show here.
     */
    Map<String,Object> getAttributes() {
        return attributes;
    }
}
