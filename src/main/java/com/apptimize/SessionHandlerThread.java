/*
 * A background HandlerThread named with the SDK log tag that hands out its Looper.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

class SessionHandlerThread extends HandlerThread {
    SessionHandlerThread(SyncSession session) {
        super(SdkContext.LOG_TAG);
    }

    Looper getThreadLooper() {
        return getLooper();
    }
}
