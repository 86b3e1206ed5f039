package com.apptimize;


class DefaultHost {
    static String value() { return null; }
}
