/*
 * Parses a status line into an integer code and a reason phrase, and formats the pair back as
 * text. parse accepts either of two prefixes from the decoded table, reads exactly three digits
 * after the prefix, and takes everything after one following space as the reason. Every rejection
 * is a ProtocolException carrying the bad line, rethrown unchecked through sneakyThrow so callers
 * need not declare it.
 */
package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine {
    public final int statusCode;
    public final String reasonPhrase;
    /**
     * Entries 1 and 3 are the two accepted prefixes; the rest are message fragments prefixed to
     * the offending line in each ProtocolException.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "", "", "", "", "", "" };
        String[] table = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            table[index] = decode(encoded[index]);
        }
        STRINGS = table;
    }

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    // Decodes an entry of the encoded message table.
    private static String decode(String encoded) {
        char[] buffer = encoded.toCharArray();
        int pos = 0;
        while (pos < buffer.length) {
            int key;
            // Same positional XOR scheme as the other classes, with the key cycle 107, 60, 14, 64,
            // 56.
            switch (pos % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 56;
                    break;
            }
            buffer[pos] = (char) (buffer[pos] ^ key);
            pos++;
        }
        return new String(buffer).intern();
    }

    /** Parses a status line.
     *
     * @param statusLine line to parse
     * @return parsed status line, or null if statusLine is null
     */
    public static StatusLine parse(String statusLine) {
        try {
            int statusCode;
            // Stays empty when the line ends right after the three digits.
            String reasonPhrase = "";

            if (statusLine == null) {
                return null;
            }

            int codeStart;
            if (statusLine.startsWith(STRINGS[3])) {
                // With this prefix the line must have at least 9 chars and a space at index 8, so
                // the code begins at index 9.
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException(STRINGS[2] + statusLine);
                }
                codeStart = 9;
            } else if (statusLine.startsWith(STRINGS[1])) {
                // With the other prefix the code begins directly at index 4.
                codeStart = 4;
            } else {
                throw new ProtocolException(STRINGS[0] + statusLine);
            }

            // Status code
            if (statusLine.length() < codeStart + 3) {
                throw new ProtocolException(STRINGS[6] + statusLine);
            }
            try {
                statusCode = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
            } catch (NumberFormatException e) {
                throw new ProtocolException(STRINGS[4]+ statusLine);
            }

            // Reason phrase
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException(STRINGS[5] + statusLine);
                }
                reasonPhrase = statusLine.substring(codeStart + 4); // Drop status code and following 1 whitespace
            }

            return new StatusLine(statusCode, reasonPhrase);
        } catch (ProtocolException e) {
            // sneakyThrow always throws; the throw keyword only satisfies Java's rule that the
            // method must return or throw.
            throw StatusLine.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // parse never produces a null reason, but the constructor allows one; (404, "Not Found")
        // gives "404 Not Found", and (404, null) gives "404".
        if (reasonPhrase != null) {
            result.append(statusCode).append(' ').append(reasonPhrase);
        } else {
            result.append(statusCode);
        }

        return result.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked ProtocolException propagates even
        // though T is inferred as RuntimeException.
        throw (T) thrown;
    }

}
