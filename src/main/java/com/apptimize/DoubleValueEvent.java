package com.apptimize;


public class DoubleValueEvent extends ValueEvent {
    public DoubleValueEvent(String featureId, Double value, boolean flag, Environment environment, EventOrigin origin) {
    }
}
