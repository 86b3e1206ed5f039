package com.apptimize;


class FlowCounter {
    static int count;
}
