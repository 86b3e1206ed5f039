/*
 * Holds one boolean value alongside the timestamp passed up to Targeting.
 */
package com.apptimize;

public class BooleanValue extends Targeting {
    private final boolean value;

    BooleanValue(long timestamp, boolean value) {
        super(timestamp);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
