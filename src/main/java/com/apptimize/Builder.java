package com.apptimize;


/** Built from the config manager for the request queue: the device facts its buckets are mixed with. */
public class Builder {
    final ConfigManager manager;

    Builder(ConfigManager manager) {
        this.manager = manager;
    }

    String deviceId() { return ConditionUtil.getDeviceId(); }
}
