package com.apptimize;

import java.util.List;
import org.json.JSONObject;

public class Config {
    static String TAG;
    String key;
    Config.UidSource uidSource;
    Config.Parsed parsed;
    void applyTo(List<DeviceEvent> events, Bucket bucket) {}
    int salt() { return 0; }
    public static interface UidSource {
        String getUid() ;
    }
    public static interface Parsed {
        JSONObject toJson() ;
    }
}
