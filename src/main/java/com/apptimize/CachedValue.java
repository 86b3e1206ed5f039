package com.apptimize;


public class CachedValue {
}
