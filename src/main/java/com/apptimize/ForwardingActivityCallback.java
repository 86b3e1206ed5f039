/*
 * Activity callback that registers each activity it receives with the monitor held by its owning
 * DeferredRunnable.
 */
package com.apptimize;

import android.app.Activity;

class ForwardingActivityCallback extends ActivityCallback {

    final DeferredRunnable owner;

    ForwardingActivityCallback(final DeferredRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run(Activity activity) {
        owner.monitor.trackActivity(activity);
    }
}
