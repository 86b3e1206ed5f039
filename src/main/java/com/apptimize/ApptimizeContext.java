package com.apptimize;


public class ApptimizeContext {
    public static int FAILURE;
    public static int ATTRIBUTE_UPDATE;
}
