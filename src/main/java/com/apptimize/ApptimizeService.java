package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

// The SDK's service, run in its own process: other processes bind to it and send it messages.
public class ApptimizeService extends Service {
    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceManager manager = Apptimize.serviceManager;
        // The manager may not be set yet; then messenger stays null.
        if (manager != null) {
            messenger = manager.getMessenger();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new provider is made on every bind.
        return new ServiceBinderProvider(this).get();
    }
}
