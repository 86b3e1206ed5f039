/*
 * Keeps a process-wide wall-clock base and expresses times as that base plus the monotonic elapsed
 * clock. The base is the wall time minus the elapsed realtime, taken on first use. currentTime,
 * clampedOffset and earliestAllowed all read the shared base, while adjustTime checks a
 * server-to-local offset against it.
 */
package com.apptimize;

import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.concurrent.atomic.AtomicLong;

public class ClockSync {
    /**
     * Shared by every instance; zero means not yet set, and baseTime fills it lazily on first
     * read.
     */
    private static final AtomicLong baseTime = new AtomicLong(0);

    private long wallTicks = 0;
    private long elapsedTicks = 0;

    public long currentTime() {
        return baseTime() + elapsedTime();
    }

    public long systemTime() {
        if (wallTicks != 0) return wallTicks++;
        return System.currentTimeMillis();
    }

    public long elapsedTime() {
        if (elapsedTicks != 0) return elapsedTicks++;
        return SystemClock.elapsedRealtime();
    }

    public long uptime() {
        return elapsedTime();
    }

    public long elapsedSince(final long since) {
        return elapsedTime() - since;
    }

    public long baseTime() {
        long result = baseTime.get();
        if (result == 0) {
            long propose = systemTime() - elapsedTime();
            // When several threads race here, only the first proposal is stored, and each caller
            // returns that stored value.
            baseTime.compareAndSet(0, propose);
            result = baseTime.get();
        }
        return result;
    }

    public long clampedOffset(long time) {
        long offset = time - baseTime();
        // Times later than now are capped: with base 1,000,000 and elapsed 50,000, a time of
        // 1,080,000 gives 50,000 rather than 80,000.
        return Math.min(offset, elapsedTime());
    }

    public long earliestAllowed() {
        return baseTime() - DateUtils.HOUR_IN_MILLIS;
    }

    public long adjustTime(long server, long local) {
        long oldBase = baseTime();
        long oldOffset = currentTime() - oldBase;
        // With base 1,000,000, elapsed 50,000, server 1,030,000 and local 1,000,000, the offset is
        // 30,000 and the tolerance is 30,000, so the result is 1,030,000.
        long offset = server - local;
        long tolerance = Math.min(Math.abs(offset), 600000L);
        // The offset is only accepted when it fits the elapsed time and the local time lies near the base
        if (offset > oldOffset || local < oldBase - tolerance || local > oldBase + tolerance) {
            return earliestAllowed();
        } else {
            return oldBase + offset;
        }
    }
}
