package com.apptimize;

public class IntValueEvent extends ValueEvent {
    private final Integer value;

    public IntValueEvent(String featureId, Integer value, boolean flag, Environment environment, EventOrigin origin) {
        this(featureId, value, flag, environment, origin.deviceTargeting());
    }

    IntValueEvent(String featureId, Integer value, boolean flag, Environment environment, DeviceTargeting deviceTargeting) {
        super(featureId, flag, environment, deviceTargeting);
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
