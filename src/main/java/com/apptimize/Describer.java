package com.apptimize;


/**
 * Debug description of the SDK's objects and tasks. The two hooks are empty unless a debugger installs them.
 */
class Describer {
    static final String TAG = Describer.class.getSimpleName();
    static Describer.Instance instance;
    static Describer.Listener listener;
    static int slotCount;

    static String describe(Object value) {
        return value.getClass().getName();
    }

    static void log(String message) {
        Logger.debug(TAG, message);
    }

    static interface Instance {
        void begin(Object task) ;
        void end() ;
    }
    static interface Listener {
        void onRunStart(Object task) ;
        void onRunEnd() ;
    }
}
