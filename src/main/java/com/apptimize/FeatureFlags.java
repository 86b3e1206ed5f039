package com.apptimize;

/**
 * Whether the node being walked is enrolled: its variant is one of the given ids, or its bucket range
 * holds the variant id and its targeting holds.
 */
class FeatureFlags extends Converter<Object, Boolean> {
    private ActiveRangeFilter active;
    private ContextHolder context;
    private SetFilter controls;

    FeatureFlags() {
        super(Object.class, false);
    }

    @Override
    protected Boolean convert(Object node) {
        return controls.isVerbose()
                || (Boolean.TRUE.equals(active.getValue()) && Boolean.TRUE.equals(context.getValue()));
    }

    void setActiveVisitor(ActiveRangeFilter filter) {
        this.active = filter;
    }

    void setContextVisitor(ContextHolder holder) {
        this.context = holder;
    }

    void setControlsVisitor(SetFilter filter) {
        this.controls = filter;
    }

    boolean isEnabled() {
        return Boolean.TRUE.equals(getValue());
    }
}
