/*
 * Supplies the NetworkChecker's enabled flag as a Long, 1 when set and 0 otherwise, read fresh on
 * each get.
 */
package com.apptimize;

class LongFlagSupplier implements ValueSupplier<Long> {
    final NetworkChecker checker;
    
    LongFlagSupplier(final NetworkChecker checker) {
        this.checker = checker;
    }
    
    @Override
    public Long get() {
        return this.checker.enabled ? 1L : 0L;
    }
}
