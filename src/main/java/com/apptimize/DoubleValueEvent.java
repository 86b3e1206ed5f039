/*
 * A value event carrying a Double, alongside the feature id, flag, user rules and device rules
 * kept by ValueEvent.
 */
package com.apptimize;

public class DoubleValueEvent extends ValueEvent {
    private final Double value;

    public DoubleValueEvent(String featureId, Double value, boolean flag, Environment environment, EventOrigin origin) {
        // The device rules come from the origin; DEFAULT gives a DeviceTargeting with an empty
        // rule list.
        this(featureId, value, flag, environment, origin.deviceTargeting());
    }

    DoubleValueEvent(String featureId, Double value, boolean flag, Environment environment, DeviceTargeting deviceTargeting) {
        super(featureId, flag, environment, deviceTargeting);
        this.value = value;
    }

    @Override
    public Double getValue() {
        return value;
    }
}
