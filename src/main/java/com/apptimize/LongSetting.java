/*
 * Setting that reads and writes the version field of an ExperimentController as a Long, under a
 * key taken from its string table.
 */
package com.apptimize;

class LongSetting extends Setting<Long> {
    final ExperimentController controller;
    private static final String[] STRINGS = { decode(""), decode("") };

    // Strings are stored XOR-encoded with a rotating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Same position-modulo-5 XOR scheme as the other settings, with this class's own five
            // keys.
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    LongSetting(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public String getKey() {
        return STRINGS[1];
    }

    @Override
    public Long get() {
        return controller.version;
    }

    @Override
    public void set(Long value) {
        // A null value is logged and dropped unless BuildConfig2.flag is set; with the flag set,
        // the assignment below still runs with null.
        if (value == null) {
            Logger.error(ExperimentController.TAG, STRINGS[0]);
            if (!BuildConfig2.flag) return;
        }
        controller.version = value;
    }
}
