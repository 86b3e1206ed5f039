/*
 * Counts the non-null arguments; (a, null, b) gives 2, and no arguments give 0.
 */
package com.apptimize;


class NullUtils {
    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }
}
