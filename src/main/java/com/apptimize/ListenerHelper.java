package com.apptimize;

class ListenerHelper {
    final ViewTrackerManager manager;

    ListenerHelper(ViewTrackerManager manager) {
        this.manager = manager;
    }
}
