package com.apptimize;


public class ExperimentValueEvent extends ValueEvent {
    public ExperimentValueEvent(ExperimentRecord record, Environment environment, EventOrigin origin) {
    }
}
