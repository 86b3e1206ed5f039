/*
 * Returns a string variable's value, or null when the NullableStringLookup run through the core
 * leaves the holder unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class NullableStringVarValue extends DescribedValue<String> {
    @Override
    public String get() {
        final AtomicReference<String> value = new AtomicReference<String>(null);

        Apptimize.coreHolder.get().runSynchronously(new NullableStringLookup(this, value));

        return value.get();
    }
}
