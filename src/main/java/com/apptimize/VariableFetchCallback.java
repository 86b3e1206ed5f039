/*
 * Gets the registry's list for the owner's name and keeps the first entry whose qualified name
 * equals the owner's.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Finds the variable first declared under the same name, type and nested type as the given one.
 */
class VariableFetchCallback implements Runnable {
    private final VariableProvider owner;
    private final AtomicReference out;

    VariableFetchCallback(VariableProvider owner, AtomicReference out) {
        this.owner = owner;
        this.out = out;
    }

    public void run() {
        String qualifiedName = ApptimizeVarUtils.getQualifiedName(owner.apptimizeVar);
        List<ApptimizeVar> declared = VariableRegistry.getAll().get(owner.apptimizeVar.name);
        // No variable registered under this name leaves out unset.
        if (declared == null) {
            return;
        }
        for (ApptimizeVar variable : declared) {
            if (qualifiedName.equals(ApptimizeVarUtils.getQualifiedName(variable))) {
                out.set(variable);
                // Stopping at the first match returns the earliest registered variable, since the
                // registry appends each new registration to the end of its list.
                return;
            }
        }
    }
}
