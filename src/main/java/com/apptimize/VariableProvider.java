/*
 * Supplies an ApptimizeVar by running VariableFetchCallback synchronously on the core object,
 * which writes its result into the AtomicReference passed to it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariableProvider extends DescribedValue {
    final ApptimizeVar apptimizeVar;

    VariableProvider(final ApptimizeVar apptimizeVar) {
        super();
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar get() {
        AtomicReference out = new AtomicReference();

        Apptimize.coreHolder.get().runSynchronously(new VariableFetchCallback(this, out));

        // The cast needs the callback to store an ApptimizeVar or nothing; nothing gives null.
        return (ApptimizeVar) out.get();
    }
}
