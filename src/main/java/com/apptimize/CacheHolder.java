package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONException;

class CacheHolder {
    AtomicReference<Object> current;
    String logTag;
    String name;
    Recorder recorder;
    Object toJson(Object value) throws JSONException { return null; }
}
