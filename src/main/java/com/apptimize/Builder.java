package com.apptimize;


/** Built from the config manager for the request queue: the device facts its buckets are mixed with. */
public class Builder {
    Builder(ConfigManager manager) {
    }

    /**
     * Read fresh on each call, never stored in this object.
     */
    String deviceId() { return ConditionUtil.getDeviceId(); }
}
