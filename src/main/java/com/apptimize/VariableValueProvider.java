/*
 * Supplies the current value of an ApptimizeVar by running VariableLookupCallback synchronously on
 * the core object; the callback can replace the held value in the shared AtomicReference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariableValueProvider extends DescribedValue {
    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    VariableValueProvider(final Object defaultValue, final ApptimizeVar apptimizeVar, final ApptimizeOptions options) {
        super();
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object get() {
        // Seeding the reference with the default means that value is returned when the callback
        // does not overwrite it.
        AtomicReference out = new AtomicReference(defaultValue);

        Apptimize.coreHolder.get().runSynchronously(new VariableLookupCallback(this, out));

        return out.get();
    }
}
