package com.apptimize;


class FeatureFlags extends Converter<Object,Object> {
    FeatureFlags() {
        super(Object.class, null);
    }
    protected Object convert(Object source) { return null; }
    void setActiveVisitor(ActiveRangeFilter filter) {}
    void setContextVisitor(ContextHolder holder) {}
    void setControlsVisitor(SetFilter filter) {}
    boolean isEnabled() { return false; }
}
