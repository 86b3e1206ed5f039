/*
 * Lookup table from a ValueKind ordinal to a case number from 1 to 6, the kind of table used to
 * switch on an enum; any constant not listed keeps the array's default of 0.
 */
package com.apptimize;

/**
 * Separate class for pre-populated ordinal map
 */
class EnumOrdinalMap {
    static final int ordinalMap[] = new int[ValueKind.values().length];

    static {
        // Each assignment has its own NoSuchFieldError catch, so a constant missing at run time is
        // skipped and the others are still filled in.
        try {
            ordinalMap[ValueKind.EPSILON.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[ValueKind.BETA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[ValueKind.ALPHA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[ValueKind.GAMMA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[ValueKind.ZETA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[ValueKind.ETA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
