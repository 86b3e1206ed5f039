package com.apptimize;

import java.util.TimerTask;

// EventLogger's timer: flushes the debug log.
class FlushTask extends TimerTask {
    @Override
    public void run() {
        EventLogger.flush();
    }
}
