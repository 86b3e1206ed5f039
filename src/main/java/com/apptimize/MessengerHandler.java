/*
 * Operations of a handler with a Messenger: tracking an event by type, uuid and arguments or a
 * supplied Long value, and handling or forwarding Messages.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

interface MessengerHandler {
    Messenger getMessenger() ;
    void track(String type, String uuid, Object[] args) ;
    void trackValue(String type, ValueSupplier<Long> value) ;
    void handleMessage(Message message) ;
    void forwardMessage(Message message, boolean flag) ;
    boolean isHandlerThread(long threadId) ;
}
