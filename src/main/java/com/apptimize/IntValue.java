package com.apptimize;


public class IntValue extends ValueSource {
    public Integer getValue() { return null; }
}
