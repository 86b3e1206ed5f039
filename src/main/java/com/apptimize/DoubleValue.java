/*
 * A Double value together with the timestamp passed to Targeting.
 */
package com.apptimize;

public class DoubleValue extends Targeting {
    private final Double value;

    DoubleValue(long timestamp, Double value) {
        super(timestamp);
        this.value = value;
    }

    public Double getValue() {
        return value;
    }
}
