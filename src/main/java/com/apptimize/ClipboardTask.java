package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts the data on the clipboard (the clipboard service wants the main thread or a thread of its own).
 */
class ClipboardTask implements Runnable {
    private final Context context;
    private final ClipData data;
    private final String event;

    /**
     * event is used only as the log message.
     */
    ClipboardTask(Context context, ClipData data, String event) {
        this.context = context;
        this.data = data;
        this.event = event;
    }

    public void run() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(data);
        // Logged only after setPrimaryClip returns, so an exception there leaves no log entry.
        Logger.debug(ClipboardTask.class.getSimpleName(), event);
    }
}
