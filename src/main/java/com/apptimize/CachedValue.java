package com.apptimize;

/** A value KeyedValueCache keeps for a key. */
public class CachedValue {
}
