package com.apptimize;


public class StringValue extends ValueSource {
    public String getValue() { return null; }
}
