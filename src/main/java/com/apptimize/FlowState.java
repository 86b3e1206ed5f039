package com.apptimize;


class FlowState {
    static int counter;
    static int value;
}
