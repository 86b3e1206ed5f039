package com.apptimize;


public enum Payload {
    EVENT;
    public String getKey() { return null; }
}
