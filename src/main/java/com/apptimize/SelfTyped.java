package com.apptimize;

/**
 * Concrete variant of SelfTypedBase that returns itself.
 */
class SelfTyped extends SelfTypedBase<SelfTyped> {
    protected SelfTyped(SdkContext ctx) {
        super(ctx);
    }

    @Override
    protected SelfTyped returnSelf() {
        return this;
    }
}
