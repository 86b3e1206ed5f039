package com.apptimize;


public class SdkParametersBuilder {
    public static SdkParametersBuilder create() { return null; }
    public static SdkParametersBuilder newBuilder() { return null; }
    public SdkParameters build() { return null; }
    public void add(SdkParameters summary) {}
    public void apply(SdkParameters parameters) {}
}
