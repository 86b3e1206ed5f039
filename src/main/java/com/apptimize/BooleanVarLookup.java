package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads a feature flag from the enrollment snapshot on the core thread.
 */
class BooleanVarLookup implements Runnable {
    private final BooleanVarValue owner;
    private final AtomicBoolean result;

    BooleanVarLookup(BooleanVarValue owner, AtomicBoolean result) {
        this.owner = owner;
        this.result = result;
    }

    public void run() {
        NamedJsonAttribute flag = Apptimize.coreHolder.get().findValue(owner.name);
        // A missing flag or a non-boolean value leaves result untouched, so the caller's initial
        // value acts as the default.
        if (flag != null && flag.getValue() instanceof Boolean) {
            result.set((Boolean) flag.getValue());
        }
    }
}
