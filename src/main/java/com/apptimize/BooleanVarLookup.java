package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

class BooleanVarLookup implements Runnable {
    BooleanVarLookup(BooleanVarValue owner, AtomicBoolean result) {
    }
    public void run() {}
}
