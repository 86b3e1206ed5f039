package com.apptimize;


class ListenerEntry {
    ListenerEntry(ConfigCache cache, ActivityListener listener) {
    }
}
