package com.apptimize;

class GroupHandler {
    final ViewTrackerManager manager;

    GroupHandler(ViewTrackerManager manager) {
        this.manager = manager;
    }
}
