/*
 * Wraps an object so that equality and hashing are delegated to the wrapped value.
 */
package com.apptimize;

public class EqualityWrapper {

    private Object value;

    private EqualityWrapper(Object fieldValue) {
        value = fieldValue;
    }

    static EqualityWrapper of(Object value) {
        return new EqualityWrapper(value);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object obj) {
        // The wrapped value must be non-null, or equals and hashCode throw NullPointerException.
        return obj instanceof EqualityWrapper && value.equals(((EqualityWrapper)obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

}
