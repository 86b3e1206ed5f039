/*
 * Returns a string variable's value, starting from the default supplied at construction, which
 * stays in place unless the StringVarLookup run through the core's runSynchronously writes a value
 * into the holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVarValue extends DescribedValue<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVarValue(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String get() {
        final AtomicReference<String> value = new AtomicReference<String>(defaultValue);

        Apptimize.coreHolder.get().runSynchronously(new StringVarLookup(this, value));

        return value.get();
    }
}
