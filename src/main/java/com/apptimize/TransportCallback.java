package com.apptimize;


class TransportCallback {
    TransportCallback(SyncController owner, Object syntheticAccessTag) {
    }
}
