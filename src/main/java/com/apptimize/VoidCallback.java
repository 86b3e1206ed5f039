/*
 * Callback with a single execute method that takes no arguments and returns nothing.
 */
package com.apptimize;

public interface VoidCallback {
    void execute();
}
