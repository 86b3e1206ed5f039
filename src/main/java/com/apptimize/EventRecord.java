package com.apptimize;

import java.util.Map;

public abstract class EventRecord<T, R> {
    public EventRecord(ApptimizeContext context) {
    }
    protected abstract T self() ;
    abstract R build() ;
    public int getType() { return 0; }
    public void setUserId(String userId) {}
    public void setSequenceNumber(long sequenceNumber) {}
    public StoredRecord toStoredRecord() { return null; }
    public Map<String,Object> getAttributes() { return null; }
    public long getClientTime() { return 0L; }
    public long getTimestamp() { return 0L; }
    public void setTimestamp(long timestamp) {}
    public Payload getPayload() { return null; }
}
