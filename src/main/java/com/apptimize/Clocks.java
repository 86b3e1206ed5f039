package com.apptimize;


/**
 * Wall-clock time in milliseconds since the epoch.
 */
class Clocks {
    /**
     * Wall time, so it jumps back when the device clock is set back.
     */
    static long now() {
        return System.currentTimeMillis();
    }
}
