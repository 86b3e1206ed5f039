package com.apptimize;

import java.util.Map;

public class ApptimizeSettings extends SdkSettings {
    public ApptimizeSettings.ThreadGuard getThreadGuard() { return null; }
    public ApptimizeSettings.EventDispatcher getEventDispatcher() { return null; }
    public ApptimizeSettings.EventTracker getEventTracker() { return null; }
    public ApptimizeSettings.Reporter getErrorReporter() { return null; }
    public ApptimizeSettings.AppInfo getAppInfo() { return null; }
    public ApptimizeSettings.ThreadGuard getVersion() { return null; }
    public ClockSync getClock() { return null; }
    public SettingsStore getSettingsStore() { return null; }
    public ApptimizeSettings.TimerExecutor getTimerExecutor() { return null; }
    public static interface ThreadGuard {
        void checkThread() ;
        boolean isOnThread() ;
    }
    public static interface EventDispatcher {
        void dispatch(EventType2 type, Object event) ;
    }
    public static interface EventTracker {
        void logEvent(EventType2 type, Map<String,Object> args) ;
        void logSimpleEvent(EventType2 type) ;
    }
    public static interface Reporter {
        void report(Enum<?> type, Throwable error) ;
        void report(Enum<?> type) ;
    }
    public static interface AppInfo {
        String key() ;
        String version() ;
    }
    public static interface TimerExecutor {
    }
}
