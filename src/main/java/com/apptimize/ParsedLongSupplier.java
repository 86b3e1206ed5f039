/*
 * Value supplier that parses the dispatcher's current content as JSON and returns a checksum of
 * the result, computed again on each get. On a parse failure it logs an error, reports JSON_ERROR
 * to the settings' error reporter and returns 0, so callers never see the JSONException.
 */
package com.apptimize;

import org.json.JSONException;

class ParsedLongSupplier implements ValueSupplier<Long> {
    /**
     * Read on every get, so the dispatcher content and settings used are the ones current at call
     * time.
     */
    final ExperimentController experimentController;
    private static final String logMessage;

    // Decodes the XOR-masked log message.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int phase;
        if (length == 1) {
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            if (phase == 0) {
                char[] current = buffer;
                int position = index;
                while (true) {
                    char ch = current[position];
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 118;
                            break;
                        case 1:
                            key = 42;
                            break;
                        case 2:
                            key = 107;
                            break;
                        case 3:
                            key = 18;
                            break;
                        default:
                            key = 44;
                            break;
                    }
                    current[position] = (char) (ch ^ key);
                    index++;
                    if (limit != 0) {
                        break;
                    }
                    current = buffer;
                    position = limit;
                }
                phase = 1;
                continue;
            }
            if (limit <= index) {
                String decoded = new String(buffer).intern();
                logMessage = decoded;
                break;
            }
            phase = 0;
        }
    }

    ParsedLongSupplier(ExperimentController experimentController) {
        this.experimentController = experimentController;
    }

    /**
     * Content that fails to parse gives 0L, with one error log and one report per call. Content
     * that parses gives CryptoUtils.checksumOf of the parsed value.
     */
    @Override
    public Long get() {
        try {
            return CryptoUtils.checksumOf(JsonUtils.parse(this.experimentController.dispatcher.getContent()));
        } catch (JSONException e) {
            Logger.error(ExperimentController.TAG, logMessage, e);
            this.experimentController.settings.getErrorReporter().report(EventType2.JSON_ERROR, e);
            return 0L;
        }
    }
}
