package com.apptimize;

public class IntValue extends Targeting {
    private final Integer value;

    IntValue(long timestamp, Integer value) {
        super(timestamp);
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
