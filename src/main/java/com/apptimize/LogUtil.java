package com.apptimize;


class LogUtil {
    static void error(String tag, String message, Throwable error) {}
}
