package com.apptimize;

import android.util.Log;

/**
 * The SDK's log, one method per level of ApptimizeOptions.LogLevel. Messages go to android.util.Log;
 * warnings and errors are also handed to the ErrorReporter, which keeps them for the editor.
 */
class Logger {
    static void verbose(String tag, String message) {
        // A null throwable adds no stack trace to the log line.
        verbose(tag, message, null);
    }

    static void verbose(String tag, String message, Throwable error) {
        Log.v(tag, message, error);
    }

    static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    static void debug(String tag, String message, Throwable error) {
        Log.d(tag, message, error);
    }

    static void info(String tag, String message) {
        info(tag, message, null);
    }

    static void info(String tag, String message, Throwable error) {
        Log.i(tag, message, error);
    }

    static void warning(String tag, String message) {
        warning(tag, message, null);
    }

    static void warning(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
        // The message reaches logcat before the reporter. Only warnings and errors are reported,
        // and the level is passed by its enum name.
        ErrorReporter.logError(ApptimizeOptions.LogLevel.Warning.name(), message, tag, error);
    }

    static void error(String tag, String message) {
        error(tag, message, null);
    }

    static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
        // The level name sent here is "Error", matching the enum constant.
        ErrorReporter.logError(ApptimizeOptions.LogLevel.Error.name(), message, tag, error);
    }
}
