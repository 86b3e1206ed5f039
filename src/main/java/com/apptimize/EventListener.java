package com.apptimize;

import org.json.JSONObject;

public interface EventListener {
    // an experiment event; the listener tells the session when it is done with it
    default void onEvent(EventType type, ContextSource source, Bucket bucket, EventSession session) {
        // Proceeds at once, so a listener that does not override this never holds up the session.
        session.proceed();
    }
    /**
     * The message callbacks ignore their message by default.
     */
    default void onUpdated() {}
    default void onEventMessage(JSONObject message) {}
    default void onConnectMessage(JSONObject message) {}
    default void onResetMessage(JSONObject message) {}
    default void onStatusMessage(JSONObject message) {}
    default void onSetupMessage(JSONObject message) {}
    default void onConnectedMessage(JSONObject message) {}
}
