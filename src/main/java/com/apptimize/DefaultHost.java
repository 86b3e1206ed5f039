package com.apptimize;


/**
 * The default server host. Like every other string of the SDK it is hidden (empty here).
 */
class DefaultHost {
    private static final String HOST = "";

    /**
     * Returns the same constant on every call; nothing here sets it.
     */
    static String value() {
        return HOST;
    }
}
