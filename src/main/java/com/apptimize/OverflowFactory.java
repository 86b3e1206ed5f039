/*
 * Returns a new OverflowRequest on each call, with its pending count still zero.
 */
package com.apptimize;

class OverflowFactory {
    static OverflowRequest create() {
        return new OverflowRequest();
    }
}
