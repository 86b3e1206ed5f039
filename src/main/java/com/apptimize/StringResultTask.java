package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringResultTask implements Runnable {
    StringResultTask(StringProvider owner, AtomicReference<String> result) {
    }
    public void run() {}
}
