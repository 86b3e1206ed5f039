package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class NullableStringLookup implements Runnable {
    NullableStringLookup(NullableStringVarValue owner, AtomicReference<String> result) {
    }
    public void run() {}
}
