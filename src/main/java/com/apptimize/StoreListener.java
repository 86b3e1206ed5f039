package com.apptimize;


/**
 * Tells SyncController that the session state changed, so a connected editor gets the state's keys anew.
 */
class StoreListener {
    private final SyncController owner;

    /**
     * The tag argument is not kept.
     */
    StoreListener(SyncController owner, Object syntheticAccessTag) {
        this.owner = owner;
    }

    void onChanged() {
        // With no editor connected the change is dropped, not queued.
        if (owner.isConnected()) {
            owner.sendKeys();
        }
    }
}
