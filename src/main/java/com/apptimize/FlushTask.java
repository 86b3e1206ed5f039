package com.apptimize;

import java.util.TimerTask;

class FlushTask extends TimerTask {
    FlushTask() {
    }
    FlushTask(ApptimizeSettings settings, EventBatcher batcher) {
    }
    FlushTask(SyncSession session) {
    }
    public void run() {}
}
