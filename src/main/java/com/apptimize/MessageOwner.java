/*
 * Holds one mutable, package-visible ActivityTracker field and has no behavior.
 */
package com.apptimize;


class MessageOwner {
    ActivityTracker tracker;
}
