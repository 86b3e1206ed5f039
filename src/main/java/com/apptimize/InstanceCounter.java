package com.apptimize;


class InstanceCounter {
    static int count;
}
