package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariableFetchCallback implements Runnable {
    VariableFetchCallback(VariableProvider owner, AtomicReference out) {
    }
    public void run() {}
}
