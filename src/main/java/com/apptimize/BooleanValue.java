package com.apptimize;


public class BooleanValue extends ValueSource {
    public boolean getValue() { return false; }
}
