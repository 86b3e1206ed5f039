package com.apptimize;

import java.util.List;
import org.json.JSONObject;

/**
 * The state the request queue enrolls under: an experiment's device events are applied under the bucket
 * salted with the experiment's revision, and the enrollment's rules are evaluated under the salt kept.
 */
public class Config {
    static String TAG = Config.class.getSimpleName();
    String key;
    Config.UidSource uidSource;
    Config.Parsed parsed;
    // the salt of the bucket the last events were applied under (the events keep only their metadata's JSON)
    private volatile int salt;

    void applyTo(List<DeviceEvent> events, Bucket bucket) {
        // Only the salt is kept; the events are not touched here.
        salt = bucket.getSalt();
    }

    /**
     * The field is volatile, so other threads see the salt from the latest applyTo; it is 0 before
     * any call.
     */
    int salt() {
        return salt;
    }

    public static interface UidSource {
        String getUid() ;
    }
    public static interface Parsed {
        JSONObject toJson() ;
    }
}
