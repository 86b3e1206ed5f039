package com.apptimize;


public class SdkContext {
    static String LOG_TAG;
    static boolean handlerThreadEnabled;
    SdkContext.UploadQueue uploadQueue;
    SdkContext.Worker worker;
    SdkContext.ContextEnvironment environment;
    SdkContext.Storage storage;
    Object timeSource;
    public SdkContext(ContextState state, ContextDefaults defaults, ServiceManager serviceManager) {
    }
    public ClockSync timer() { return null; }
    public ApptimizeSettings.Reporter diagnostics() { return null; }
    void prepare(EventRecord<?,?> record) {}
    void prepareClockAdjustment(ClockAdjustmentRequest request) {}
    int pendingCount() { return 0; }
    public static interface UploadQueue {
        void shutdown() ;
        void scheduleUpload() ;
        void add(StoredRecord record) ;
        int size() ;
        void merge(BatchSource source) ;
        void finishMerge() ;
    }
    public static interface Worker {
        void post(Runnable task) ;
    }
    public static interface Guard {
        boolean isAvailable() ;
        void check() ;
    }
    public static interface ContextEnvironment {
        SdkContext.Guard threadGuard() ;
    }
    public static interface Storage {
        DataStore open() ;
    }
}
