/*
 * Holds one static int shared across the process, zero until set.
 */
package com.apptimize;


class StateCounter {
    static int value;
}
