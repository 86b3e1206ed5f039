/*
 * Holds what every queued request shares: type, payload, user id, sequence number, timestamp,
 * client time and a frozen attribute map. The constructor captures client time and attributes from
 * the context, setters fill in the user, timestamp and sequence number, and toStoredEvent then
 * turns the record into JSON paired with that sequence number.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the self-typed request builders. SyncSession queues them as events: it stamps the user, the
 * timestamp and the sequence number, and stores them through toStoredEvent().
 */
public abstract class EventRecord<T, R> {
    // JSON key (hidden)
    private static final String KEY_TYPE = "";

    int type;
    Payload payload;
    private String userId;
    private long sequenceNumber;
    private long timestamp;
    private long clientTime;
    private Map<String,Object> attributes = Collections.emptyMap();

    public EventRecord(ApptimizeContext context) {
        // With a null context, clientTime stays 0 and attributes stay the empty map.
        if (context != null) {
            prepare(context.currentTime(), context.getAttributes());
        }
    }

    final void prepare(long clientTime, Map<String,Object> attributes) {
        this.clientTime = clientTime;
        // Copies the map first, so later changes to the caller's map never reach the record; a
        // null map throws NullPointerException.
        this.attributes = Collections.unmodifiableMap(new HashMap<String,Object>(attributes));
    }

    protected abstract T self();

    abstract R build();

    public int getType() {
        return type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public StoredEvent toStoredEvent() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TYPE, type);
            // Subclass fields go in before the shared ones, so a subclass key that clashes with
            // the attribute, user or timestamp key is overwritten.
            writeFields(json);
            json.put(StoredEvent.KEY_ATTRIBUTES, new JSONObject(attributes));
            // JSONObject.NULL keeps the key present, since putting a plain null would remove it.
            json.put(StoredEvent.KEY_USER_ID, userId == null ? JSONObject.NULL : userId);
            json.put(StoredEvent.KEY_TIMESTAMP, timestamp);
        } catch (JSONException e) {
            // On failure the event is still stored with whatever keys were written before the
            // error.
            Logger.error(SdkContext.LOG_TAG, "", e);
        }
        return new StoredEvent(sequenceNumber, json);
    }

    // The fields a request type adds to its stored form.
    void writeFields(JSONObject json) throws JSONException {
    }

    public Map<String,Object> getAttributes() {
        return attributes;
    }

    public long getClientTime() {
        return clientTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Payload getPayload() {
        return payload;
    }
}
