package com.apptimize;

class LongFlagSupplier implements ValueSupplier<Long> {
    final NetworkChecker checker;
    
    LongFlagSupplier(final NetworkChecker checker) {
        this.checker = checker;
    }
    
    @Override
    public Long get() {
        long longValue;
        if (this.checker.enabled) {
            longValue = 1L;
        }
        else {
            longValue = 0L;
        }
        return longValue;
    }
}
