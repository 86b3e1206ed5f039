package com.apptimize;

import android.util.Base64;

/**
 * Base64 in android.util.Base64's default form (encoded text ends in a line break).
 */
class Base64Codec {
    static String encode(byte[] bytes) {
        // With DEFAULT the encoded text is wrapped with line breaks every 76 characters.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
