package com.apptimize;

import android.content.ClipData;
import android.content.Context;

class ClipboardTask implements Runnable {
    ClipboardTask(Context context, ClipData data, String event) {
    }
    public void run() {}
}
