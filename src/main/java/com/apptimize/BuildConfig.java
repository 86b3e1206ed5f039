package com.apptimize;


class BuildConfig implements Runnable {
    static int counter;
    static boolean debug;
    static int flags;
    public void run() {}
}
