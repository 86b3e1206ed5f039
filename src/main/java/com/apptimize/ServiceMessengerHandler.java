package com.apptimize;

import android.content.Context;

class ServiceMessengerHandler extends NoOpMessengerHandler {
    ServiceMessengerHandler(ServiceManager manager, Context context, ApptimizeSettings.Reporter logger, int pid, boolean enabled) {
    }
    static boolean isActive() { return false; }
}
