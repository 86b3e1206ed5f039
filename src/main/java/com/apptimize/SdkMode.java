package com.apptimize;


public enum SdkMode {
    DISABLED, DEFAULT, ENABLED, NOT_SAMPLED, SAMPLED, SUSPENDED;
    public int getValue() { return 0; }
    public double getFraction() { return 0.0; }
}
