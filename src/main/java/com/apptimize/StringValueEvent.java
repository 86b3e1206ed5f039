/*
 * A string-typed feature variable value; the public constructor takes its device targeting from
 * the event origin, then delegates to the package constructor, which stores the string.
 */
package com.apptimize;

public class StringValueEvent extends ValueEvent {
    private final String value;

    public StringValueEvent(String featureId, String value, boolean flag, Environment environment, EventOrigin origin) {
        this(featureId, value, flag, environment, origin.deviceTargeting());
    }

    StringValueEvent(String featureId, String value, boolean flag, Environment environment, DeviceTargeting deviceTargeting) {
        super(featureId, flag, environment, deviceTargeting);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
