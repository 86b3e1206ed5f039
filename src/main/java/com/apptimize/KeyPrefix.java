package com.apptimize;


public class KeyPrefix {
    static KeyPrefix DEFAULT;
    String getPrefix() { return null; }
    String getUnqualifiedKey(String qualifiedKey) { return null; }
}
