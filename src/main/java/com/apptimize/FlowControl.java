package com.apptimize;


class FlowControl {
    static int mode;
}
