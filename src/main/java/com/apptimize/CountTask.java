/*
 * Produces a Long checksum of the holder's current value by converting it to JSON, then to bytes,
 * then hashing them. An absent value yields a fixed constant. Any exception is logged, reported as
 * TASK_FAILED, and yields 0.
 */
package com.apptimize;

/**
 * Computes a checksum of the holder's current value.
 */
class CountTask implements ValueSupplier<Long> {
    private static final String label = decode("");
    final CacheHolder cacheHolder;

    CountTask(CacheHolder holder) {
        cacheHolder = holder;
    }

    @Override
    public Long get() {
        // Reads the value at call time, so each get() reflects whatever the holder holds then.
        Object list = cacheHolder.current.get();
        if (list == null) {
            return 334071097L;
        }
        try {
            return CryptoUtils.checksumOf(JsonUtils.toBytes(cacheHolder.toJson(list)));
        } catch (Exception e) {
            Logger.error(cacheHolder.logTag, cacheHolder.name + label, e);
            cacheHolder.recorder.getReporter().report(ErrorType.TASK_FAILED, e);
            return 0L;
        }
    }

    /**
     * Decodes a string stored in XOR-encoded form.
     */
    private static String decode(String encoded) {
        // Keys repeat every five characters, so index 5 uses the same key as index 0; the result
        // is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
