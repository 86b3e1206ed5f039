package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

class SessionHandlerThread extends HandlerThread {
    SessionHandlerThread(SyncSession session) {
        super("");
    }
    Looper getThreadLooper() { return null; }
}
