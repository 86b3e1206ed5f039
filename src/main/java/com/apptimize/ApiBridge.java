package com.apptimize;

/**
 * The hooked analytics API's side of the SDK: its calls go to the event recorder.
 */
class ApiBridge {
    static final String LOG_TAG = ApiBridge.class.getSimpleName();

    /**
     * Every call from the hooked analytics API ends up here.
     */
    final EventRecorder eventRecorder;

    ApiBridge(EventRecorder eventRecorder) {
        this.eventRecorder = eventRecorder;
    }
}
