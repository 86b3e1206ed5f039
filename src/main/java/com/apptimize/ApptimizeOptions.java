package com.apptimize;


public class ApptimizeOptions {
    public String getDeviceName() { return null; }
    public static enum LogLevel {
        Verbose, Debug, Info, Warning, Error;
    }
}
