package com.apptimize;


class Clocks {
    static long now() { return 0L; }
}
