package com.apptimize;

import java.util.Set;

public class SdkSettings {
    public SdkSettings.TaskFactory getTaskFactory() { return null; }
    public SdkSettings.ExecutionContext getExecutionContext() { return null; }
    public SdkSettings.StorageOptions getStorageOptions() { return null; }
    public SdkSettings.EventBus getEventBus() { return null; }
    public Set<SdkFlag> getFlags() { return null; }
    public SdkSettings.RuntimeState getRuntimeState() { return null; }
    public SdkSettings.Options getOptions() { return null; }
    public SdkSettings.UsageFlags getUsageFlags() { return null; }
    public static interface TaskFactory {
        EventWriter create(Object task) ;
    }
    public static interface ExecutionContext {
        void check() ;
    }
    public static interface StorageOptions {
        boolean isEnabled() ;
    }
    public static interface EventBus {
        void post(EventType type, Object event) ;
    }
    public static interface RuntimeState {
        int getSessionNumber() ;
    }
    public static interface Options {
        boolean isLoadingAllowed() ;
        boolean isStoreAllEnabled() ;
    }
    public static interface UsageFlags {
        void record(UsageFlag flag) ;
    }
}
