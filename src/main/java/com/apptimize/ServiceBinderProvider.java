/*
 * Supplies the IBinder of the service's messenger, or null while the service has no messenger.
 */
package com.apptimize;

import android.os.IBinder;

class ServiceBinderProvider extends DescribedValue<IBinder> {
    final ApptimizeService service;

    ServiceBinderProvider(final ApptimizeService service) {
        super();
        this.service = service;
    }

    @Override
    public IBinder get() {
        if (service.messenger != null) {
            return service.messenger.getBinder();
        }
        return null;
    }
}
