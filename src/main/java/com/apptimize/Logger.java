package com.apptimize;


class Logger {
    static void alert(String tag, String message) {}
    static void critical(String tag, String message) {}
    static void critical(String tag, String message, Throwable error) {}
    static void d(String tag, String message) {}
    static void debug(String tag, String message) {}
    static void debug(String tag, String message, Throwable error) {}
    static void debugException(String tag, String message, Throwable error) {}
    static void e(String tag, String message, Throwable error) {}
    static void error(String tag, String message) {}
    static void error(String tag, String message, Throwable error) {}
    static void errorException(String tag, String message, Throwable error) {}
    static void errorWithException(String tag, String message, Throwable error) {}
    static void exception(String tag, String message, Throwable error) {}
    static void fatal(String tag, String message) {}
    static void i(String tag, String message) {}
    static void info(String tag, String message) {}
    static void info(String tag, String message, Throwable error) {}
    static void infoException(String tag, String message, Throwable error) {}
    static void internalDebug(String tag, String message) {}
    static void internalInfo(String tag, String message) {}
    static void log(String tag, String message) {}
    static void logDebug(String tag, String message) {}
    static void logError(String tag, String message, Throwable error) {}
    static void logException(String tag, String message, Throwable error) {}
    static void logInfo(String tag, String message) {}
    static void logMessage(String tag, String message) {}
    static void logVerbose(String tag, String message) {}
    static void logWarning(String tag, String message) {}
    static void logWarning(String tag, String message, Throwable error) {}
    static void logWarningWithCause(String tag, String message, Throwable error) {}
    static void message(String tag, String message) {}
    static void notice(String tag, String message) {}
    static void severe(String tag, String message) {}
    static void severe(String tag, String message, Throwable error) {}
    static void trace(String tag, String message) {}
    static void v(String tag, String message, Throwable error) {}
    static void verbose(String tag, String message) {}
    static void verbose(String tag, String message, Throwable error) {}
    static void w(String tag, String message) {}
    static void w(String tag, String message, Throwable error) {}
    static void warn(String tag, String message) {}
    static void warn(String tag, String message, Throwable error) {}
    static void warnException(String tag, String message, Throwable error) {}
    static void warning(String tag, String message) {}
    static void warning(String tag, String message, Throwable error) {}
    static void wtf(String tag, String message) {}
}
