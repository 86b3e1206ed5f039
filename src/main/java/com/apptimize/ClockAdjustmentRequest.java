package com.apptimize;


class ClockAdjustmentRequest extends EventRecord<ClockAdjustmentRequest,Object> {
    ClockAdjustmentRequest() {
        super(null);
    }
    protected ClockAdjustmentRequest self() { return null; }
    public Object build() { return null; }
    ClockAdjustmentRequest setFixedTime(long t) { return null; }
    ClockAdjustmentRequest setOriginalTime(long t) { return null; }
    ClockAdjustmentRequest setTimeSource(Object timeSource) { return null; }
    ClockAdjustmentRequest setPreviousTimestamp(long t) { return null; }
    ClockAdjustmentRequest setAdjustedTime(long t) { return null; }
}
