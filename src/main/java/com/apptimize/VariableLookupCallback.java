package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the value of a declared variable from the enrollment snapshot on the core thread.
 */
class VariableLookupCallback implements Runnable {
    private final VariableValueProvider owner;
    private final AtomicReference out;

    VariableLookupCallback(VariableValueProvider owner, AtomicReference out) {
        this.owner = owner;
        this.out = out;
    }

    public void run() {
        // Looked up by qualified name, so same-named variables of other types do not collide.
        NamedJsonAttribute variable = Apptimize.coreHolder.get().findValue(ApptimizeVarUtils.getQualifiedName(owner.apptimizeVar));
        // A missing variable leaves out unset; a found one sets even a null value.
        if (variable != null) {
            out.set(variable.getValue());
        }
    }
}
