package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVarLookup implements Runnable {
    StringVarLookup(StringVarValue owner, AtomicReference<String> result) {
    }
    public void run() {}
}
