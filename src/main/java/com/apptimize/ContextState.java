package com.apptimize;

/**
 * The SDK's state shared by SdkContext and ServiceManager; it takes their error reports.
 */
class ContextState implements ApptimizeSettings.Reporter {
    private static final String TAG = ContextState.class.getSimpleName();

    public void report(Enum<?> type, Throwable error) {
        Logger.error(TAG, String.valueOf(type), error);
    }

    /**
     * A report with no cause, logged the same way as one with an error.
     */
    public void report(Enum<?> type) {
        report(type, null);
    }
}
