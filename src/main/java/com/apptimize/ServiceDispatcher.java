package com.apptimize;

import android.content.Context;

class ServiceDispatcher implements Dispatcher {
    ServiceDispatcher(ServiceManager manager, Context context, ApptimizeSettings.Reporter logger, int pid, boolean active) {
    }
}
