package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

public class ApptimizeService extends Service {
    Messenger messenger;
    public IBinder onBind(Intent intent) { return null; }
}
