package com.apptimize;


public class StringCondition extends Condition {
    public String getValue() { return null; }
}
