package com.apptimize;


class StoreListener {
    StoreListener(SyncController owner, Object syntheticAccessTag) {
    }
}
