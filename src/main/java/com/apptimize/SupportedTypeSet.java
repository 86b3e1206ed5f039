package com.apptimize;

import java.util.HashSet;

/**
 * The action types whose values name images.
 */
class SupportedTypeSet extends HashSet<String> {
    /**
     * Holds one entry.
     */
    SupportedTypeSet() {
        add("");
    }
}
