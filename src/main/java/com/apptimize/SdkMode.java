package com.apptimize;


/**
 * The SDK's run mode for a session, with the number it is stored under and the fraction of sessions
 * that sampling puts into it.
 */
public enum SdkMode {
    /**
     * The numbers are what is stored, so a mode must keep its number; fractions run from 0.0 to
     * 1.0, e.g. SUSPENDED's 0.05 is 5 sessions in 100.
     */
    DISABLED(0, 0.0), DEFAULT(1, 0.0), ENABLED(2, 1.0), NOT_SAMPLED(3, 0.0), SAMPLED(4, 0.5), SUSPENDED(5, 0.05);

    private final int value;
    private final double fraction;

    SdkMode(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    public int getValue() { return value; }

    public double getFraction() { return fraction; }
}
