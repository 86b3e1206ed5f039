package com.apptimize;


public interface EventHandler {
    default void report(SdkParameters parameters) {}
    default void handle(SdkParameters parameters) {}
}
