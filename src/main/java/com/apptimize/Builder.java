package com.apptimize;


public class Builder {
    Builder(ConfigManager manager) {
    }
    String deviceId() { return null; }
}
