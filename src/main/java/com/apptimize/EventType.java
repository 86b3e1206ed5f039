/*
 * Kinds of experiment events, passed to EventListener.onEvent.
 */
package com.apptimize;


public enum EventType {
    ACTIVATE, EVALUATE, STARTED, IMMEDIATE, SETTING_SAVE_FAILED;
}
