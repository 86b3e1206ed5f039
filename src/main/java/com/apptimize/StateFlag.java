/*
 * Holds one static boolean shared across the process, false until set.
 */
package com.apptimize;


class StateFlag {
    static boolean enabled;
}
