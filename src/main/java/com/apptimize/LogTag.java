/*
 * Holds a log tag, the simple name of this class.
 */
package com.apptimize;


class LogTag {
    static final String TAG = LogTag.class.getSimpleName();
}
