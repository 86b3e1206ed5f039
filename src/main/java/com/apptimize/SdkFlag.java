/*
 * Switches kept in SdkSettings' flag set; EXTERNAL_GATE is the only one.
 */
package com.apptimize;


public enum SdkFlag {
    EXTERNAL_GATE;
}
