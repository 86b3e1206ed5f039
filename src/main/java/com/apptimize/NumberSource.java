package com.apptimize;

/** A property of the bucket read as a number; a text that is no number is a missing value. */
class NumberSource extends ValueSource {
    NumberSource(String value) {
        super("", value);
    }

    @Override
    public Object resolve(Bucket bucket) {
        Object value = property(bucket, name);
        if (value instanceof String) {
            try {
                // Strings are parsed as double, so "3" yields 3.0. An Integer property is returned
                // unchanged.
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return (value instanceof Number) ? value : null;
    }
}
