package com.apptimize;

class GroupHandler {
    GroupHandler(ViewTrackerManager manager) {
    }
}
