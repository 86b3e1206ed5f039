/*
 * Reads a boolean variable by passing a BooleanVarLookup and a result holder to the shared core's
 * runSynchronously, then logs the variable name with the result and returns it. The holder starts
 * at false, so false is returned whenever the lookup leaves it unset.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

class BooleanVarValue extends DescribedValue<Boolean> {
    final String name;
    final ApptimizeOptions options;
    /**
     * Filled once at class load from decode; entries 0 and 1 are the text placed around the name
     * and the value in the verbose log line.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "" };
        String[] table = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each entry is decoded exactly once, when the class initializes.
            table[index] = decode(encoded[index]);
        }
        STRINGS = table;
    }

    BooleanVarValue(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    // Decodes an entry of the encoded message table.
    private static String decode(String encoded) {
        char[] buffer = encoded.toCharArray();
        int pos = 0;
        while (pos < buffer.length) {
            int key;
            // Each char is XORed with a key picked by its position modulo 5, cycling 9, 76, 103,
            // 121, 77; position 7 gives 7 % 5 = 2 and key 103. The result is interned, so equal
            // decoded strings share one instance.
            switch (pos % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 77;
                    break;
            }
            buffer[pos] = (char) (buffer[pos] ^ key);
            pos++;
        }
        return new String(buffer).intern();
    }

    @Override
    public Boolean get() {
        // An AtomicBoolean gives the lookup object a mutable cell it can write the result into.
        final AtomicBoolean value = new AtomicBoolean(false);

        Apptimize.coreHolder.get().runSynchronously(new BooleanVarLookup(this, value));

        Logger.verbose(Apptimize.LOG_TAG, STRINGS[0] + name + STRINGS[1] + value.get());

        // The holder is read again here rather than kept from the log line; both reads see the
        // same cell.
        return value.get();
    }
}
