package com.apptimize;

/**
 * Fractional numbers: stored as JSON doubles, set on views as floats.
 */
class FloatCodec implements Mapper<Object, Object> {
    @Override
    public Object convert(Object source) {
        return ((Number) source).floatValue();
    }

    @Override
    public Object convertBack(Object value) {
        return ((Number) value).doubleValue();
    }
}
