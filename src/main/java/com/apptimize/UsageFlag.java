/*
 * An enum with a single constant, BOUND_CONTAINER, and no other members.
 */
package com.apptimize;


public enum UsageFlag {
    BOUND_CONTAINER;
}
