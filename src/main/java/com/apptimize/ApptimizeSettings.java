package com.apptimize;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's settings object: the shared settings of {@link SdkSettings} plus the app's key and version,
 * the clock, the error reporter, the event hooks and the store that reloads the components' settings.
 */
public class ApptimizeSettings extends SdkSettings {
    private final AppInfo appInfo;
    /**
     * One clock per settings object; getClock always returns this same instance.
     */
    private final ClockSync clock = new ClockSync();
    /**
     * Copy-on-write, so a component can be registered while a reload loop iterates; that loop sees
     * the list as it was when it began.
     */
    private final List<Component> components = new CopyOnWriteArrayList<>();

    /**
     * Builds the settings for an app.
     *
     * @param context the app's context
     * @param appKey  the app key
     * @param options the options given at start
     */
    public ApptimizeSettings(Context context, final String appKey, ApptimizeOptions options) {
        // The version is read once here and never refreshed.
        final String version = AppUtils.getVersionName(context);
        this.appInfo = new AppInfo() {
            public String key() { return appKey; }
            public String version() { return version; }
        };
    }

    public ApptimizeSettings.EventDispatcher getEventDispatcher() {
        // A new dispatcher on each call; it only logs the event.
        return (type, event) -> Logger.debug(TAG, type + " " + event);
    }

    public ApptimizeSettings.EventTracker getEventTracker() {
        return new EventTracker() {
            public void logEvent(EventType2 type, Map<String, Object> args) { Logger.debug(TAG, type + " " + args); }
            public void logSimpleEvent(EventType2 type) { Logger.debug(TAG, String.valueOf(type)); }
        };
    }

    public ApptimizeSettings.Reporter getErrorReporter() { return REPORTER; }

    public ApptimizeSettings.AppInfo getAppInfo() { return appInfo; }

    public ClockSync getClock() { return clock; }

    /** The store reloads the settings of every component registered here. */
    public SettingsStore getSettingsStore() {
        // Each call makes a new store; a reload covers the components registered when its loop
        // starts.
        return () -> {
            for (Component component : components) {
                component.reload();
            }
        };
    }

    /**
     * Duplicates are kept, so a component registered twice is reloaded twice.
     */
    public void register(Component component) { components.add(component); }

    /** The error reporter: logs each report as an error, which also hands it to {@link ErrorReporter}. */
    static final Reporter REPORTER = new Reporter() {
        public void report(Enum<?> type, Throwable error) {
            Logger.error(TAG, String.valueOf(type), error);
        }
        // The same as reporting with a null Throwable.
        public void report(Enum<?> type) { report(type, null); }
    };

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
}
