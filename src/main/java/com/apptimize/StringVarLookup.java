/*
 * Looks up the owner's variable name through the core and stores the variable's value only when
 * that value is a String.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a string variable from the enrollment snapshot on the core thread.
 */
class StringVarLookup implements Runnable {
    private final StringVarValue owner;
    private final AtomicReference<String> result;

    StringVarLookup(StringVarValue owner, AtomicReference<String> result) {
        this.owner = owner;
        this.result = result;
    }

    public void run() {
        NamedJsonAttribute variable = Apptimize.coreHolder.get().findValue(owner.varName);
        // A missing variable or a value of any other type leaves result as it was, so whatever the
        // caller set beforehand remains.
        if (variable != null && variable.getValue() instanceof String) {
            result.set((String) variable.getValue());
        }
    }
}
