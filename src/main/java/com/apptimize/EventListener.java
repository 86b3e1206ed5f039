package com.apptimize;

import org.json.JSONObject;

public interface EventListener {
    default void process(EventType type, ContextSource source, Bucket bucket, EventSession session) {}
    default void onEvent(EventType type, ContextSource source, Bucket bucket, EventSession session) {}
    default void loadForMode(EventType type, ContextSource source, Bucket bucket, EventSession session) {}
    default void onUpdated() {}
    default void onEventMessage(JSONObject message) {}
    default void onConnectMessage(JSONObject message) {}
    default void onResetMessage(JSONObject message) {}
    default void onStatusMessage(JSONObject message) {}
    default void onSetupMessage(JSONObject message) {}
    default void onConnectedMessage(JSONObject message) {}
}
