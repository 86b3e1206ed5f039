/*
 * The object's monitor guards pending, service and bound. deliverPending copies and clears pending
 * inside the lock, then sends outside it, so a slow send never blocks new records. recordEvent,
 * onServiceConnected, refresh and flush each call deliverPending. The active flag, fixed at
 * construction, picks the route. When true, the dispatcher never binds and hands messages to the
 * ServiceManager. When false, it binds and sends through the Messenger.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

// Hands a record to the SDK's service: through the service's Messenger when the service runs in
// another process, to this process's own handler when it runs here. Records wait until bound.
class ServiceDispatcher implements Dispatcher, ServiceConnection {
    private final ServiceManager manager;
    private final Context context;
    private final ApptimizeSettings.Reporter logger;
    private final boolean active;
    private final List<Message> pending = new ArrayList<>();
    private Messenger service = null;
    private boolean bound = false;
    private SinkListener listener = null;

    ServiceDispatcher(ServiceManager manager, Context context, ApptimizeSettings.Reporter logger, int pid, boolean active) {
        this.manager = manager;
        this.context = context;
        this.logger = logger;
        this.active = active;
    }

    @Override
    public void initialize() {
        start();
    }

    // A service was registered: hand over the records that wait, if the service can be reached.
    @Override
    public void refresh() {
        deliverPending();
    }

    // The message names the service to run and carries the record's time.
    @Override
    public void recordEvent(String type, String uuid, ValueSupplier<Long> timestamp, Object[] events) {
        Message message = Message.obtain();
        // The bundle's single key is the type name, which ServiceMessengerHandler.handleMessage
        // looks up as a service name; the value is the timestamp, read now.
        message.getData().putLong(type, timestamp.get());
        synchronized (this) {
            pending.add(message);
        }
        deliverPending();
    }

    @Override
    public void setListener(SinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void flush() {
        deliverPending();
        if (listener != null) {
            listener.onFlush();
        }
    }

    @Override
    public synchronized void start() {
        // bound stops a second bind; bindService returns false when the service can't be bound,
        // which leaves bound false so a later start tries again.
        if (!active && !bound) {
            bound = context.bindService(new Intent(context, ApptimizeService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public synchronized void pause() {
        if (bound) {
            context.unbindService(this);
            bound = false;
            // Clearing service makes deliverPending keep queuing until a new connection arrives.
            service = null;
        }
    }

    @Override
    public synchronized int getCount() {
        return pending.size();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (this) {
            service = new Messenger(binder);
        }
        deliverPending();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    private void deliverPending() {
        List<Message> messages;
        Messenger target;
        synchronized (this) {
            // There is nowhere to send yet, so the records stay in pending for the next call.
            if (!active && service == null) {
                return;
            }
            messages = new ArrayList<>(pending);
            pending.clear();
            target = service;
        }
        for (Message message : messages) {
            if (active) {
                manager.sendMessage(message);
                continue;
            }
            try {
                target.send(message);
            } catch (RemoteException e) {
                logger.report(EventType2.IO_ERROR, e);
            }
        }
    }
}
