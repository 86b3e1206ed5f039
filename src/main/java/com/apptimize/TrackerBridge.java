/*
 * Forwards timestamp and name values to the sink of an ActivityTracker; null timestamps are
 * dropped, while names pass through unchecked.
 */
package com.apptimize;

public class TrackerBridge {
    final ActivityTracker tracker;

    public TrackerBridge(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    public void onTimestamp(Long timestamp) {
        if (timestamp != null) tracker.sink.setTimestamp(timestamp);
    }

    public void onName(String name) {
        tracker.sink.setName(name);
    }
}
