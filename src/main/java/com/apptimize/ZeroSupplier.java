/*
 * Returns a constant 0 on every get; the stored CounterHost is never read.
 */
package com.apptimize;

class ZeroSupplier implements ValueSupplier<Long> {
    final CounterHost counterHost;

    ZeroSupplier(CounterHost counterHost) {
        this.counterHost = counterHost;
    }

    @Override
    public Long get() {
        return 0L;
    }
}
