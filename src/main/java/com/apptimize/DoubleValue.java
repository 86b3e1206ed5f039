package com.apptimize;


public class DoubleValue extends ValueSource {
    public Double getValue() { return null; }
}
