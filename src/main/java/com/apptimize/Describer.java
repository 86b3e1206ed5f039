package com.apptimize;


/**
 * Debug description of the SDK's objects and tasks. The listener hook is empty unless a debugger installs it.
 */
class Describer {
    static final String TAG = Describer.class.getSimpleName();
    static Describer.Listener listener;
    static int slotCount;

    static String describe(Object value) {
        // Gives only the class name, never the contents; a null value throws NullPointerException.
        return value.getClass().getName();
    }

    static void log(String message) {
        Logger.debug(TAG, message);
    }

    static interface Listener {
        void onRunStart(Object task) ;
        void onRunEnd() ;
    }
}
