package com.apptimize;


public class BooleanValueEvent extends ValueEvent {
    public BooleanValueEvent(String featureId, boolean value, boolean flag, Environment environment, EventOrigin origin) {
    }
}
