package com.apptimize;

import android.view.View;

class Recorder {
    static String TAG;
    Thread thread;
    void schedule(ActivityCallback callback) {}
    void runDirect(BaseRunnable runnable) {}
    ApptimizeSettings.Reporter getReporter() { return null; }
    void beforeSnapshot() {}
    void beforeApply() {}
    void runForView(View view, Runnable task) {}
    void post(Runnable task) {}
    void postForView(View view, Runnable task) {}
}
