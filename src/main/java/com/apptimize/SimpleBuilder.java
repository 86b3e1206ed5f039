/*
 * Concrete BaseBuilder that returns itself from self() so inherited setters chain.
 */
package com.apptimize;

class SimpleBuilder extends BaseBuilder<SimpleBuilder> {

    protected SimpleBuilder(ApptimizeContext context) {
        super(context);
    }

    @Override
    protected SimpleBuilder self() {
        return this;
    }
}
