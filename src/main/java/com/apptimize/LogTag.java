package com.apptimize;


class LogTag {
    static String TAG;
}
