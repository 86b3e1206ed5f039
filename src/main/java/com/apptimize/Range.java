package com.apptimize;


public class Range {
    public int getStart() { return 0; }
    public int getEnd() { return 0; }
}
