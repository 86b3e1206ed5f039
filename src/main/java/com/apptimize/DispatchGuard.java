/*
 * Holds one shared static integer, zero until something sets it.
 */
package com.apptimize;


class DispatchGuard {
    static int state;
}
