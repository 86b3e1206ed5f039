package com.apptimize;


class SyncTask implements Supplier<Long> {
    SyncTask(ConfigManager manager) {
    }
    public Long get() { return null; }
}
