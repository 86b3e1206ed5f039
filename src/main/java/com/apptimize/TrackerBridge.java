package com.apptimize;

public class TrackerBridge {
    final ActivityTracker tracker;

    public TrackerBridge(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    public void onTimestamp(Long ts) {
        if (ts != null) tracker.sink.setTimestamp(ts);
    }

    public void onName(String n) {
        tracker.sink.setName(n);
    }
}
