package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class TestLookupCallback implements Runnable {
    TestLookupCallback(TestErrorProvider owner, AtomicReference<RuntimeException> out) {
    }
    public void run() {}
}
