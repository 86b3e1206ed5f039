/*
 * A JSONObject filled at construction with five entries: one key set to Integer.MAX_VALUE and four
 * keys set to the ordinals of TextUtils.TruncateAt START, MIDDLE, END and MARQUEE. Its key names
 * and a log message come from a static table that decode unmasks once, at class load.
 */
package com.apptimize;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class EllipsizeJsonObject extends JSONObject {
    private static final String[] keyNames;

    static {
        keyNames = new String[]{
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String masked) {
        // XOR is its own inverse, so the same position-keyed pass both masks and unmasks; the
        // result is interned, so equal decoded strings share one instance.
        char[] chars = masked.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[position] ^= key;
            position++;
        }
        return new String(chars).intern();
    }

    EllipsizeJsonObject() {
        try {
            put(keyNames[0], Integer.MAX_VALUE);
            put(keyNames[5], TextUtils.TruncateAt.START.ordinal());
            put(keyNames[3], TextUtils.TruncateAt.MIDDLE.ordinal());
            put(keyNames[2], TextUtils.TruncateAt.END.ordinal());
            put(keyNames[1], TextUtils.TruncateAt.MARQUEE.ordinal());

        } catch (JSONException e) {
            // A failed put is only logged, which leaves the object holding whichever entries were
            // added before the failure.
            Logger.warning(TextViewProperties.TAG, keyNames[4], e);
        }
    }
}
