package com.apptimize;


class FlowSwitch {
    static int level;
}
