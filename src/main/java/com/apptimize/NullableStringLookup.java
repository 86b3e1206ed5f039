package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the app's user id from the session state on the core thread; null until the app names its user.
 */
class NullableStringLookup implements Runnable {
    private final AtomicReference<String> result;

    NullableStringLookup(NullableStringVarValue owner, AtomicReference<String> result) {
        this.result = result;
    }

    public void run() {
        // The result is overwritten, so a null id also replaces an earlier value.
        result.set(Apptimize.coreHolder.get().sessionState.getUserId());
    }
}
