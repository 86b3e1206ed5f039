package com.apptimize;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers one ActivityLifecycleDispatcher on the Application and keeps the callbacks it fans out to.
 */
class ActivityLifecycleMonitor implements LifecycleHost {
    /**
     * Copy-on-write so callbacks can be added while the dispatcher iterates, without a lock.
     */
    final List<ActivityCallbacks> callbacks = new CopyOnWriteArrayList<>();

    ActivityLifecycleMonitor(Application application) {
        // One dispatcher per monitor; everything that registers here shares it.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher(this, null));
    }

    @Override
    public void register(ActivityCallbacks callback) {
        callbacks.add(callback);
    }
}
