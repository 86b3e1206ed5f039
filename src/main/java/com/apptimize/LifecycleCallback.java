package com.apptimize;


class LifecycleCallback {
    LifecycleCallback(SyncController owner, Object syntheticAccessTag) {
    }
}
