package com.apptimize;


public enum Priority {
    IMMEDIATE;
}
