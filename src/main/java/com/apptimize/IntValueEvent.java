package com.apptimize;


public class IntValueEvent extends ValueEvent {
    public IntValueEvent(String featureId, Integer value, boolean flag, Environment environment, EventOrigin origin) {
    }
}
