/*
 * Parses text to a Long; text that is no number throws NumberFormatException.
 */
package com.apptimize;


class LongParser implements StringParser<Long> {
    public Long parse(String s) { return Long.valueOf(s); }
}
