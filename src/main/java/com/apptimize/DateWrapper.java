/*
 * A Date built from a millisecond time; a null timeMs fails on unboxing.
 */
package com.apptimize;

import java.util.Date;

class DateWrapper extends Date {
    DateWrapper(Long timeMs, Object syntheticAccessTag) {
        super(timeMs);
    }
}
