/*
 * Looks up the attribute named by its owning request in the shared Apptimize attribute store and
 * hands the value back through the AtomicReference given at construction. It returns at once,
 * leaving the reference untouched, when Apptimize.isUnavailable reports true.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class AttributeReadTask extends BuildConfig {

    final AttributeRequest owner;
    final AtomicReference returnValue;

    // Strings are stored XOR-obfuscated and decoded once at class load.
    private static final String[] strings = {
            decode(""),
            decode(""),
    };

    /**
     * Each character is XORed with a key chosen by its position modulo 5, so positions 0, 5 and 10
     * share one key; interning returns the canonical String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    AttributeReadTask(AttributeRequest owner, AtomicReference returnValue) {
        this.owner = owner;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        if (Apptimize.isUnavailable(strings[1])) {
            return;
        }
        if (Apptimize.attributeStore != null) {
            returnValue.set(Apptimize.attributeStore.getAttribute(owner.attributeName));
            // With a store present and flowMode 0 the method returns after setting the value, so
            // the info message is logged only when the store is null or flowMode is nonzero.
            if (Apptimize.flowMode == 0) {
                return;
            }
        }
        Logger.info(Apptimize.LOG_TAG, strings[0]);
    }
}
