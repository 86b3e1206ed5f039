/*
 * Immutable pairing of a Date and a String; getDate returns the held Date reference itself.
 */
package com.apptimize;

import java.util.Date;

public class DateStringPair {
    private final Date date;
    private final String text;

    private DateStringPair(Date date, String text) {

        this.date = date;
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    /**
     * The access parameter is never read, so callers may pass null.
     */
    DateStringPair(Date date, String text, DateStringPairAccess access) {
        this(date, text);
    }

}
