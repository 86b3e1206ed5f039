package com.apptimize;


class ContextHolder extends Converter<Object,Object> {
    ContextHolder(Bucket bucket) {
        super(Object.class, null);
    }
    protected Object convert(Object source) { return null; }
    boolean isDisabled() { return false; }
    boolean isSuspended() { return false; }
}
