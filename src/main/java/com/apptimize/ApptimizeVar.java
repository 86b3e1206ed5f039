package com.apptimize;


public class ApptimizeVar<T> {
    T defaultValue;
    String name;
    String type;
    String nestedType;
}
