package com.apptimize;

/**
 * Whole numbers: stored as JSON numbers, set on views as ints.
 */
class ValueCodec implements Mapper<Object, Object> {
    @Override
    public Object convert(Object source) {
        // Throws unless given a Number; fractions are cut toward zero, so 2.9 becomes 2.
        return ((Number) source).intValue();
    }

    @Override
    public Object convertBack(Object value) {
        return value;
    }
}
