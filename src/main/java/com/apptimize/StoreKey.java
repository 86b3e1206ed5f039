/*
 * An enum with a single constant, DEFAULT, and no other members.
 */
package com.apptimize;


public enum StoreKey {
    DEFAULT;
}
