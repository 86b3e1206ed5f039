package com.apptimize;

import org.json.JSONObject;

/**
 * SyncController's side of its transport (LogListener): the editor's host, the session opened (the
 * controller sends its variables) and each message of the editor (a command for handleCommand).
 */
class TransportCallback {
    private final SyncController owner;

    TransportCallback(SyncController owner, Object syntheticAccessTag) {
        this.owner = owner;
    }

    String host() {
        return owner.apiHost;
    }

    void onConnected() {
        // Sent on every connection, so each new session gets the variables.
        owner.sendVariables();
    }

    void onMessage(JSONObject message) {
        // The owner's config is read when each message arrives, not when this callback was built.
        owner.handleCommand(message, owner.config);
    }
}
