/*
 * Gives each object a process-wide local id from a shared atomic counter at construction, plus an
 * optional remote id that is read from the construction JSON or set later. The remote id is
 * written into JSON by toJson and writeBaseFields and shown in toString, and subclasses supply
 * writeFields for their own data. Both construction and setRemoteId are reported to EventLogger
 * with this object.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiObject {
    /**
     * Stays null until a remote id is parsed or set; while null, writeBaseFields adds nothing and
     * toString shows the keys[2] placeholder.
     */
    private Long remoteId = null;
    private long  localId = 0;

    public static int sharedFlag = 0;

    /**
     * Shared by all instances; getAndIncrement is atomic, so concurrent constructors never get the
     * same id, and the first object gets 1.
     */
    private static AtomicLong idSource = new AtomicLong(1);

    protected ApiObject(JSONObject json) {
        localId = idSource.getAndIncrement();

        try {
            if (json != null) {
                // getLong throws JSONException when the key is missing or not numeric; the catch
                // below swallows it and leaves remoteId null.
                remoteId = json.getLong(keys[4]);
            }
        } catch (JSONException ex) {
            // no remote id in the JSON
        }

        // Logged whether or not a remote id was found, after localId is assigned.
        EventLogger.logCallWithTrace(keys[5], this);
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;

        EventLogger.logCallWithTrace(keys[6], this);
    }

    public Long getRemoteId() {
        return remoteId;
    }

    /**
     * Builds a new object holding only the base fields; writeFields is not called here.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        writeBaseFields(json);

        return json;
    }

    /**
     * Writes only remoteId, so a null remote id leaves the given object unchanged.
     */
    public void writeBaseFields(JSONObject json) throws JSONException {
        if (remoteId != null) {
            json.put(keys[3], remoteId.longValue());
        }
    }

    public abstract void writeFields(JSONObject json);

    @Override
    public String toString() {
        return keys[1] + localId + keys[0] + ((remoteId == null) ? keys[2] : remoteId);
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static String decode(String encoded) {
        // Cycles through five masks by i % 5, so index 7 uses mask 5; XOR is its own inverse, so
        // masking twice restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Decoded once, when the class is initialised.
     */
    private final static String[] keys = {decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode("")}
 ;
}
