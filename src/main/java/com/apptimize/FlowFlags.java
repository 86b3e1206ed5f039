package com.apptimize;


class FlowFlags {
    static boolean breakLoops;
}
