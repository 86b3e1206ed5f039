package com.apptimize;

/**
 * Receives the SDK parameters of the experiments the user takes part in.
 */
public interface EventHandler {
    /**
     * Ignores the parameters by default; implement this to receive them.
     */
    default void report(SdkParameters parameters) {}
}
