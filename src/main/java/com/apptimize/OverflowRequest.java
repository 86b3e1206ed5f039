package com.apptimize;


class OverflowRequest extends EventRecord<OverflowRequest,Object> {
    OverflowRequest() {
        super(null);
    }
    protected OverflowRequest self() { return null; }
    public Object build() { return null; }
    OverflowRequest setPendingCount(int count) { return null; }
}
