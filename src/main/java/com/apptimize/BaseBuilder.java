package com.apptimize;


abstract class BaseBuilder<T extends BaseBuilder<T>> extends EventRecord<T,Object> {
    protected BaseBuilder(ApptimizeContext context) {
        super(context);
    }
    public Object build() { return null; }
}
