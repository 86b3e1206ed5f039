/*
 * Supplies a persistent install identifier through SharedPreferences: applyTo loads a stored
 * string, and when none exists it creates a random UUID and writes it through the editor it was
 * given. The result is shared with the caller through the AtomicReference passed to the
 * constructor, which this class fills in.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

class InstallIdStore implements PreferenceEditor {
    private static final String[] keys;
    /**
     * Caller-owned holder that applyTo overwrites on every call; after applyTo it holds either the
     * stored string or a new UUID string.
     */
    final AtomicReference fakeGuid;

    static {
        // Preference key strings, built once when the class loads.
        String[] temp = new String[2];
        temp[0] = decode("");
        temp[1] = decode("");
        keys = temp;
    }

    // Each character is XORed with a repeating five-value key.
    private static String decode(String encoded) {
        char[] array = encoded.toCharArray();
        int i = 0;
        while (i < array.length) {
            int xorResult_int;
            switch (i % 5) {
                case 0:
                    xorResult_int = 115;
                    break;
                case 1:
                    xorResult_int = 10;
                    break;
                case 2:
                    xorResult_int = 100;
                    break;
                case 3:
                    xorResult_int = 66;
                    break;
                default:
                    xorResult_int = 30;
                    break;
            }
            array[i] = (char) (array[i] ^ xorResult_int);
            i++;
        }
        return new String(array).intern();
    }

    InstallIdStore(final AtomicReference guidReference) {
        fakeGuid = guidReference;
    }

    @Override
    public void applyTo(final SharedPreferences preferences, final SharedPreferences.Editor editor) {
        // Reads with a null default, so a missing entry is what triggers creating a new identifier
        // below.
        fakeGuid.set(preferences.getString(keys[0], null));
        if (fakeGuid.get() == null) {
            fakeGuid.set(UUID.randomUUID().toString());
            // Only stages the write on the editor; it is not stored until the caller commits or
            // applies that editor.
            editor.putString(keys[1], (String) fakeGuid.get());
        }
    }
}
