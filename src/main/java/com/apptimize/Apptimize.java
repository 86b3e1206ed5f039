package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

public class Apptimize {
    static AtomicReference<Apptimize.Core> sdkHolder;
    static AtomicReference<Apptimize.Core> core;
    static AtomicReference<Apptimize.Core> coreHolder;
    static Apptimize.AttributeStore attributeStore;
    static String logTag;
    static String LOG_TAG;
    static int flowMode;
    static int controlFlowFlag;
    static int controlFlag;
    static boolean access$2400(String method) { return false; }
    static void printMessage(String message) {}
    static void onDeviceDisabled() {}
    public static enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER;
    }
    public static enum ApptimizeMetadataStateFlags {
        ;
    }
    public static interface Core {
        void runAndWait(Runnable task) ;
        void runSynchronously(Runnable task) ;
    }
    public static interface AttributeStore {
        Object getAttribute(String name) ;
    }
}
