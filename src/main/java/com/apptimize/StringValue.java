/*
 * A remote config value holding text, with the time it was read.
 */
package com.apptimize;

public class StringValue extends Targeting {
    private final String value;

    StringValue(long timestamp, String value) {
        super(timestamp);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
