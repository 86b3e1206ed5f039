package com.apptimize;

import org.json.JSONObject;

public abstract class ValueSource {
    static boolean flag;
    public long getTimestamp() { return 0L; }
    public void writeTo(JSONObject json) {}
    public boolean isVersion(Bucket bucket) { return false; }
    public Object resolve(Bucket bucket) { return null; }
    public void onMissingValue() {}
}
