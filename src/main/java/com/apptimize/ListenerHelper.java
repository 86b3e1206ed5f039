/*
 * A class with no fields whose only member is a constructor taking a ViewTrackerManager.
 */
package com.apptimize;

class ListenerHelper {
    ListenerHelper(ViewTrackerManager manager) {
    }
}
