/*
 * The constructor starts a dedicated HandlerThread and wraps a handler on its looper in a
 * Messenger, which getMessenger hands out. It also sets the static, volatile active flag, which
 * any thread in this process can read. Local tracking takes the same path as messages from other
 * processes. trackValue builds a message and forwardMessage queues it on the handler, whose
 * callback passes it to the ServiceManager.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

// Runs in the service's process: receives the messages sent to the service's Messenger on its own
// thread and runs the services they name.
class ServiceMessengerHandler implements MessengerHandler {
    static volatile boolean active = false;
    private final ServiceManager manager;
    private final HandlerThread thread;
    private final Handler handler;
    private final Messenger messenger;

    ServiceMessengerHandler(ServiceManager manager, Context context, ApptimizeSettings.Reporter logger, int pid, boolean enabled) {
        this.manager = manager;
        this.thread = new HandlerThread(ServiceMessengerHandler.class.getSimpleName());
        this.thread.start();
        this.handler = new Handler(thread.getLooper(), message -> {
            manager.handleMessage(message);
            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called as well.
            return true;
        });
        this.messenger = new Messenger(handler);
        active = true;
    }

    static boolean isActive() {
        return active;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void track(String type, String uuid, Object[] args) {
        trackValue(type, Clocks::now);
    }

    @Override
    public void trackValue(String type, ValueSupplier<Long> value) {
        Message message = Message.obtain();
        message.getData().putLong(type, value.get());
        forwardMessage(message, true);
    }

    @Override
    public void handleMessage(Message message) {
        Bundle data = message.getData();
        for (String name : data.keySet()) {
            // Each bundle key is taken as a service name; keys with no matching service are
            // skipped.
            ServiceHandler service = manager.findService(name);
            if (service != null) {
                service.getState().update();
            }
        }
    }

    @Override
    public void forwardMessage(Message message, boolean flag) {
        handler.sendMessage(message);
    }

    @Override
    public boolean isHandlerThread(long threadId) {
        // Compares thread ids, so callers can tell whether they are running on this handler's
        // thread.
        return thread.getId() == threadId;
    }
}
