/*
 * Builder whose build() hands back the builder itself, typed through self() as T.
 */
package com.apptimize;

abstract class BaseBuilder<T extends BaseBuilder<T>> extends EventRecord<T,Object> {
    protected BaseBuilder(ApptimizeContext context) {
        super(context);
    }

    @Override
    public Object build() {
        return self();
    }
}
