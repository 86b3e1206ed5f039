package com.apptimize;


class InitCounter {
    static int count;
}
