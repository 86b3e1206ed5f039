package com.apptimize;


/**
 * Tells SyncController when the app comes to the foreground (the editor session may run) and when it
 * goes to the background (the session is closed).
 */
class LifecycleCallback {
    private final SyncController owner;

    /**
     * The tag is ignored. Both calls forward straight to the owner's setActive.
     */
    LifecycleCallback(SyncController owner, Object syntheticAccessTag) {
        this.owner = owner;
    }

    void onForeground() {
        owner.setActive(true);
    }

    void onBackground() {
        owner.setActive(false);
    }
}
