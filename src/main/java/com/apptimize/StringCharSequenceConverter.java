/*
 * Maps a String to a CharSequence unchanged, and back again through toString.
 */
package com.apptimize;

public class StringCharSequenceConverter implements Mapper<String, CharSequence> {

    @Override
    public String convertBack(final CharSequence value) {
        // Null maps back to an empty string, so convertBack(convert(null)) gives "" rather than
        // null.
        return value == null ? "" : value.toString();
    }

    @Override
    public CharSequence convert(final String value) {
        return value;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType() {
        return CharSequence.class;
    }

}
