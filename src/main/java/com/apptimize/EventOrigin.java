package com.apptimize;


public enum EventOrigin {
    DEFAULT;
}
