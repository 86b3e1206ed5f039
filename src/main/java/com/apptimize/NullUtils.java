package com.apptimize;


class NullUtils {
    static int countNonNull(Object... values) { return 0; }
}
