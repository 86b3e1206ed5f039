/*
 * A value event for one feature carrying a boolean; getValue() returns it boxed as Boolean.
 */
package com.apptimize;

public class BooleanValueEvent extends ValueEvent {
    private final boolean value;

    /**
     * Takes only the origin's device targeting and passes it to the package-private constructor.
     */
    public BooleanValueEvent(String featureId, boolean value, boolean flag, Environment environment, EventOrigin origin) {
        this(featureId, value, flag, environment, origin.deviceTargeting());
    }

    BooleanValueEvent(String featureId, boolean value, boolean flag, Environment environment, DeviceTargeting deviceTargeting) {
        super(featureId, flag, environment, deviceTargeting);
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        return value;
    }
}
