/*
 * Holds one JSON object and its owner until run, when the object goes to handleMessage on the
 * owner's tracker.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Hands the message to the tracker.
 */
class MessageRunnable extends BaseRunnable {
    final MessageOwner owner;
    final JSONObject message;

    MessageRunnable(final MessageOwner owner, final JSONObject message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.tracker.handleMessage(message);
    }
}
