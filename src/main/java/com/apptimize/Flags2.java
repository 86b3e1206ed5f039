package com.apptimize;


/**
 * Static switches. All off by default; sdkMode DISABLED means "no mode forced", so SdkState reads the state file.
 */
class Flags2 {
    static SdkMode sdkMode = SdkMode.DISABLED;
    static int packageInfoCallBudget;
    static boolean useSharedDirectory;
    static boolean loggingEnabled;
    static boolean describeViews;
    static boolean recordCalls;
}
