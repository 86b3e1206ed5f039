/*
 * A MessengerHandler that does nothing: getMessenger returns null, track, trackValue and both
 * message calls are ignored, and isHandlerThread answers false for every thread id.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

class NoOpMessengerHandler implements MessengerHandler {
    public Messenger getMessenger() { return null; }
    public void track(String type, String uuid, Object[] args) {}
    public void trackValue(String type, ValueSupplier<Long> value) {}
    public void handleMessage(Message message) {}
    public void forwardMessage(Message message, boolean flag) {}
    public boolean isHandlerThread(long threadId) { return false; }
}
