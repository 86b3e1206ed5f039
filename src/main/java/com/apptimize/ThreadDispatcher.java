package com.apptimize;


class ThreadDispatcher {
    static void dispatch(String queue, Runnable task) {}
    static void post(String queue, Runnable task) {}
}
