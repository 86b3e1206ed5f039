package com.apptimize;

import android.app.Activity;

/**
 * An ActivityListener kept by ActivityLifecycleTracker; it stays silent while the SDK is disabled on this device.
 */
class ListenerEntry implements ActivityListener {
    private final ConfigCache cache;
    private final ActivityListener listener;

    ListenerEntry(ConfigCache cache, ActivityListener listener) {
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public void onUpdate() {
        // The flag is checked on every call, so disabling takes effect without removing the
        // listener.
        if (!cache.isDisabled()) {
            listener.onUpdate();
        }
    }

    @Override
    public void onActivity(Activity activity) {
        if (!cache.isDisabled()) {
            listener.onActivity(activity);
        }
    }
}
