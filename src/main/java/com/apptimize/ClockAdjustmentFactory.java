/*
 * Returns a new ClockAdjustmentRequest with every field at its default.
 */
package com.apptimize;

class ClockAdjustmentFactory {
    static ClockAdjustmentRequest create() {
        return new ClockAdjustmentRequest();
    }
}
