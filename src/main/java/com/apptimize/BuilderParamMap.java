/*
 * A string-keyed HashMap that is pre-filled with two entries when constructed: one fixed literal,
 * and the given builder's text as it stands at that moment. The keys and values come from a static
 * array that unscramble rewrites in place during class initialization, so the array is ready
 * before any constructor runs.
 */
package com.apptimize;

import java.util.HashMap;

class BuilderParamMap extends HashMap<String,Object> {
    final StringBuilder sb;

    private static final String[] strings = unscramble(new String[] {
            "\\`uHYP:3IJ(jqG}l^qR5A_+<*.TC>",
            "}1Z`P\\3XO&atu=\\g%4=`(by(<O$o:4CE4Mx:*u~",
            "~]3SRR;~Et)sR+/Oz~^HW,'EPF DR&Wn~EK@ ]",
    });

    BuilderParamMap(@SuppressWarnings("hiding") StringBuilder sb) {
        this.sb = sb;
        put(strings[2], strings[0]);
        // toString copies the builder's current text, so later appends to sb never reach this
        // entry.
        put(strings[1], sb.toString());
    }

    // Literals are stored XOR-scrambled with a five-step rolling mask and restored once at class load
    private static String[] unscramble(String[] values) {
        for (int i = 0; i < values.length; i++) {
            char[] chars = values[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // The mask repeats every five characters; for example, index 7 gets mask 25
                // because 7 % 5 is 2.
                switch (j % 5) {
                    case 0: mask = 12; break;
                    case 1: mask = 83; break;
                    case 2: mask = 25; break;
                    case 3: mask = 19; break;
                    default: mask = 76; break;
                }
                // XOR with the same mask undoes itself, so a second call would restore the stored
                // form.
                chars[j] = (char) (chars[j] ^ mask);
            }
            values[i] = new String(chars).intern();
        }
        return values;
    }
};
