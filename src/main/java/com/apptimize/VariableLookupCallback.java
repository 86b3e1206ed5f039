package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariableLookupCallback implements Runnable {
    VariableLookupCallback(VariableValueProvider owner, AtomicReference out) {
    }
    public void run() {}
}
