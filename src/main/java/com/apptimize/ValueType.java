/*
 * Six enum constants, SIMPLE through UNTYPED, with no fields or methods.
 */
package com.apptimize;


public enum ValueType {
    SIMPLE, LIST, SET, COMPOSITE, PROPERTY, UNTYPED;
}
