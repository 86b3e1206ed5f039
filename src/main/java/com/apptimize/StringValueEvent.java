package com.apptimize;


public class StringValueEvent extends ValueEvent {
    public StringValueEvent(String featureId, String value, boolean flag, Environment environment, EventOrigin origin) {
    }
}
