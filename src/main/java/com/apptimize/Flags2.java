package com.apptimize;


class Flags2 {
    static SdkMode sdkMode;
    static int packageInfoCallBudget;
    static boolean useSharedDirectory;
    static boolean loggingEnabled;
    static boolean describeViews;
    static boolean recordCalls;
}
