package com.apptimize;


class Describer {
    static Describer.Instance instance;
    static Describer.Listener listener;
    static int slotCount;
    static String describe(Object value) { return null; }
    static void log(String message) {}
    static interface Instance {
        void begin(Object task) ;
        void end() ;
    }
    static interface Listener {
        void onRunStart(Object task) ;
        void onRunEnd() ;
    }
}
