/*
 * Pairs an int value with a timestamp. The flag constants are distinct bits (1, 2, 4, 8), so they
 * combine by OR, for example FLAG_STATE | FLAG_FOCUS = 5.
 */
package com.apptimize;

class TimestampedValue {
    static int FLAG_NONE = 0;
    static int FLAG_STATE = 1;
    static int FLAG_MODE = 1 << 1;
    static int FLAG_FOCUS = 1 << 2;
    static int FLAG_ACTIVE = 1 << 3;

    long timestamp;
    int value;

    TimestampedValue(long timestamp, int value) {
        this.timestamp = timestamp;
        this.value = value;
    }
}
