package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * The SDK's facade: the app starts the SDK with {@link #setup} and reads its flags, variables and
 * experiment info through the calls below; each read runs on the SDK's core thread.
 */
public class Apptimize {
    /**
     * Set last in setup, so a non-null core is fully built; each public call reads it to tell
     * whether the SDK runs.
     */
    static final AtomicReference<Apptimize.Core> coreHolder = new AtomicReference<>();
    static Apptimize.AttributeStore attributeStore;
    static ServiceManager serviceManager;
    /**
     * Volatile: set from any thread, read when snapshots are reconciled.
     */
    static volatile UnenrollmentListener unenrollmentListener;
    static final String LOG_TAG = Apptimize.class.getSimpleName();
    static int flowMode;
    static int controlFlowFlag;
    static int controlFlag;

    /**
     * Starts the SDK.
     *
     * @param context the app's Application; any other Context is refused
     * @param appKey  the app's key
     * @param options the options, or null for the defaults
     */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions options) {
        // A second setup is ignored, even with another key or options; synchronized so two
        // concurrent calls cannot both build.
        if (coreHolder.get() != null) {
            return;
        }
        final ApptimizeOptions opts = options != null ? options : new ApptimizeOptions();
        SdkContext sdkContext = new SdkContextProvider().get();
        // The service starts before the Application cast, so a wrong Context fails after it has
        // started.
        sdkContext.serviceManager.start(context);
        serviceManager = sdkContext.serviceManager;
        Application application = (Application) context;

        // Before the settings and config cache, which read SdkState; each setup gets a new random
        // session id.
        SdkState.init(application, opts.getSdkMode(), UUID.randomUUID().toString(), opts);
        ApptimizeSettings settings = new ApptimizeSettings(application, appKey, opts);
        boolean verbose = opts.getLogLevel() == ApptimizeOptions.LogLevel.Verbose;
        final Core core = new Core(opts, settings, sdkContext);
        // The cache is enabled unless SdkState says the SDK is suspended.
        core.configCache = new ConfigCache(application, settings, !SdkState.isSuspended(), verbose);

        // The shared executor must be a ThreadPoolExecutor, or this cast fails.
        core.eventStore = EventDatabaseHelper.getInstance(application, StoreKey.DEFAULT, (ThreadPoolExecutor) ThreadPools.executor);
        sdkContext.storage = core.eventStore;
        core.syncSession = new SyncSession(sdkContext);

        core.networkChecker = new NetworkChecker(application, opts.isOffline(), settings);
        core.sessionState.anonymousUserId = AppUtils.getStoredId(application, settings);
        ServerSettings server = new ServerSettings();
        server.host = opts.getServerHost();
        core.connector = new HttpConnector(server, new Random(),
                new StringPair(AppUtils.getDeviceManufacturerAndModel(), AppUtils.getSdkVersion()),
                appKey, sdkContext, core.networkChecker);
        sdkContext.startUploads(core.connector, core.syncSession);
        // One lifecycle host shared by the monitor, the tracker and the lifecycle tracker, so one
        // dispatcher is registered.
        ActivityLifecycleMonitor lifecycleHost = new ActivityLifecycleMonitor(application);
        ActivityMonitor monitor = new ActivityMonitor(lifecycleHost);
        Recorder recorder = new Recorder(monitor, settings.getErrorReporter());
        core.configManager = new ConfigManager(core.eventStore, settings, core.connector, recorder, ThreadPools.executor);
        core.experimentController = new ExperimentController(core.eventStore, settings);
        core.imageLoader = new ImageLoader(application, ThreadPools.executor, core.networkChecker, settings);

        List<EventListener> processors = new ArrayList<>();
        processors.add(core.configManager.getRegistry());
        processors.add(core.imageLoader);
        core.requestQueue = new ExperimentRequestQueue(settings, core.sessionState, processors, new EventHandler() {}, new Config(),
                appKey, server.host(), core.configManager.createBuilder());

        core.activityTracker = new ActivityTracker(lifecycleHost, application.getClassLoader(), new BindingRegistry(), recorder, settings);
        core.activityTracker.userEventsUpload = sdkContext.uploadQueue::scheduleUpload;
        // Fragment events from the hooks feed the activity tracker.
        new LifecycleHookLoader(application.getClassLoader()).addListener(core.activityTracker);
        core.eventRecorder = new EventRecorder(core);
        // each published enrollment goes to the controller (on the core thread) and its changes to the views
        core.requestQueue.addObserver((token, scope, snapshot, counts) -> {
            // scope and snapshot are independent; either may be null.
            if (scope != null) {
                settings.getThreadGuard().post(() -> core.experimentController.update(scope.getExperiments(), scope.getChanges()));
            }
            if (snapshot != null) {
                // Reconciled against the previous snapshot before it is replaced; the first one is
                // compared with null.
                ExperimentSnapshot.reconcileUnenrollments(core.sessionState.experimentSnapshot, snapshot, unenrollmentListener);
                core.sessionState.experimentSnapshot = snapshot;
                core.activityTracker.setExperiments(snapshot.getExperiments());
            }
        });

        attributeStore = name -> core.sessionState.getUserAttributes().get(name);
        core.lifecycleTracker = new ActivityLifecycleTracker(lifecycleHost, settings, core.configCache);
        // The editor link is built but left disabled.
        if (opts.isEditorEnabled()) {
            core.syncController = new SyncController(appKey, core.sessionState.getAnonymousUserId(), server.host(),
                    core.sessionState.getUserId(), WebSocketClient::new, core.sessionState, settings,
                    core.networkChecker.isEnabled(), true, verbose);
            Engine engine = new Engine(core.syncController, core.activityTracker, recorder, monitor);
            core.imageLoader.setMonitor(engine);
            core.syncController.setListener(new WysiwygCommandHandler(core.activityTracker, recorder, engine));
            core.syncController.attach(core.lifecycleTracker);
            core.syncController.setEnabled(false);
        }

        if (opts.isCallLogEnabled()) {
            Flags2.loggingEnabled = true;
            EventLogger.enable();
        }
        EventLogger.init(settings, application, core.sessionState, core.activityTracker);
        settings.register(core.networkChecker);
        settings.register(core.configManager);
        settings.register(core.experimentController);
        settings.register(core.imageLoader);
        if (core.syncController != null) {
            settings.register(core.syncController);
        }
        settings.register(core);
        // Published only after every component is registered; reload then starts the first fetch
        // off this thread.
        coreHolder.set(core);
        core.reload();
    }

    /** Returns whether the feature flag is on for this device (off when the SDK is not running). */
    public static boolean isFeatureFlagOn(String name) {
        return read(new BooleanVarValue(name, options()), false);
    }

    /** Returns the value of the string variable, or the default. */
    public static String getString(String name, String defaultValue) {
        return read(new StringVarValue(defaultValue, name, options()), defaultValue);
    }

    /** Returns the app's user id from the session state, or null. */
    public static String getNullableString() {
        return read(new NullableStringVarValue(), null);
    }

    /** Returns the anonymous user id from the session state, or null. */
    public static String getString() {
        return read(new StringProvider(), null);
    }

    /** Returns the SDK's variable for the app's declared one. */
    public static ApptimizeVar getVariable(ApptimizeVar variable) {
        // Without a running SDK the app's own variable comes back.
        return read(new VariableProvider(variable), variable);
    }

    /** Returns the value of the variable, or the default. */
    public static Object getVariableValue(ApptimizeVar variable, Object defaultValue) {
        return read(new VariableValueProvider(defaultValue, variable, options()), defaultValue);
    }

    /** Returns the info of the experiments that the device takes part in, by experiment id. */
    public static Map<Long, Map<String, Object>> getTestInfo() {
        return read(new ExperimentSnapshotProvider(options()), null);
    }

    /** Returns the instant updates and winners that apply to the device, by name. */
    public static Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        return read(new InstantUpdateInfoProvider(options()), null);
    }

    /** Returns the state of the experiment metadata. */
    public static EnumSet<ApptimizeMetadataStateFlags> getMetadataStateFlags() {
        // Without a running SDK an empty set, never null.
        return read(new MetadataFlagsProvider(), EnumSet.noneOf(ApptimizeMetadataStateFlags.class));
    }

    /** Returns the error that running the test would raise, or null. */
    public static RuntimeException getTestError(ApptimizeTest test, String testName) {
        return read(new TestErrorProvider(test, testName, options()), null);
    }

    /** Returns the value of the user attribute, or null. */
    public static Object getUserAttribute(String name) {
        // Unlike the reads above, this ignores the disabled state and only needs a core.
        Core core = coreHolder.get();
        if (core == null) {
            return null;
        }
        AtomicReference<Object> value = new AtomicReference<>();
        core.runSynchronously(new AttributeReadTask(new AttributeRequest(name), value));
        return value.get();
    }

    /** Tracks an event of the app. */
    public static void track(String eventName) {
        Core core = coreHolder.get();
        if (core != null) {
            // Before setup the event is dropped without a log.
            core.onEvent(eventName, null, Collections.<String, Object>emptyMap());
        }
    }

    /** Sets the app's user id: the user id read gives it, and later events carry it. */
    public static void setUserId(String userId) {
        Core core = coreHolder.get();
        if (core != null) {
            // Written from the caller's thread, not the core thread.
            core.sessionState.userId = userId;
            core.syncSession.setUserId(userId);
        }
    }

    /** Sets the listener that hears of each enrollment and unenrollment of this device, or null for none. */
    public static void setUnenrollmentListener(UnenrollmentListener listener) {
        // Works before setup too; volatile so the snapshot observer sees it.
        unenrollmentListener = listener;
    }

    private static ApptimizeOptions options() {
        Core core = coreHolder.get();
        // Null before setup; the values above are built with it anyway.
        return core != null ? core.options : null;
    }

    // Reads the value on the core thread; the fallback when the SDK does not run.
    private static <T> T read(DescribedValue<T> value, T fallback) {
        // With no core or a disabled device value.get() is never called: getString("x", "d") then
        // gives "d".
        return isUnavailable(value.getDescription()) ? fallback : value.get();
    }

    // Whether a call must be skipped: the SDK is not set up, or this device is disabled.
    static boolean isUnavailable(String method) {
        Core core = coreHolder.get();
        // Logs the call's description so a call made before setup shows up.
        if (core == null) {
            Logger.warning(LOG_TAG, method);
            return true;
        }
        return core.configCache.isDisabled();
    }

    static void printMessage(String message) {
        Logger.info(LOG_TAG, message);
    }

    // The server disabled this device: the SDK stops sending and its service.
    static void onDeviceDisabled() {
        Core core = coreHolder.get();
        if (core != null) {
            core.syncSession.stop();
            // The core stays published, so later reads still see the disabled state in the cache.
            core.sdkContext.serviceManager.shutdown();
        }
    }

    public static enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER;
    }

    public static enum ApptimizeMetadataStateFlags {
        AVAILABLE;
    }

    /**
     * The running SDK: its settings, its components and its core thread. A reload fetches the experiment
     * metadata; the events and attributes of hooked analytics calls come here too.
     */
    static class Core implements Component, TimedEventSink {
        // The path of the experiment metadata on the server (hidden), and the name of the ETag header (hidden)
        private static final String METADATA_PATH = "";
        private static final String ETAG_HEADER = "";
        final ApptimizeOptions options;
        final ApptimizeSettings settings;
        final SdkContext sdkContext;
        final SessionState sessionState = new SessionState();
        ConfigCache configCache;
        EventStore eventStore;
        SyncSession syncSession;
        NetworkChecker networkChecker;
        ConfigManager configManager;
        ExperimentController experimentController;
        ImageLoader imageLoader;
        ExperimentRequestQueue requestQueue;
        SyncController syncController;
        ActivityLifecycleTracker lifecycleTracker;
        HttpConnector connector;
        ActivityTracker activityTracker;
        EventRecorder eventRecorder;
        // another analytics library, found at run time, that the SDK's events go to as well
        final EventLogger2 integration = new ReflectiveEventSink();
        /**
         * Volatile: written in the fetch callback, read by the next reload.
         */
        volatile String metadataETag;

        Core(ApptimizeOptions options, ApptimizeSettings settings, SdkContext sdkContext) {
            this.options = options;
            this.settings = settings;
            this.sdkContext = sdkContext;
        }

        /** Fetches the metadata (with the ETag of the copy held) and enrolls the device in its experiments. */
        @Override
        public void reload() {
            // Runs on the executor; skipped, not-modified and failed fetches change nothing, so
            // the last enrollment stays.
            ThreadPools.executor.execute(() -> connector.fetchJson(METADATA_PATH, metadataETag, new ResponseListener<JSONObject>() {
                public void onSkipped() {}
                public void onNotModified() {}
                public void onFailure(HttpURLConnection connection) {}
                public void onSuccess(JSONObject json, HttpURLConnection connection) {
                    // Replaced on every success, so a reply without the header clears it.
                    metadataETag = connection.getHeaderField(ETAG_HEADER);
                    // the metadata carries the server's device lists too: the kill switch reads them
                    try {
                        // In its own try so a bad device list does not stop enrollment below.
                        configCache.applyConfig(json);
                    } catch (Exception e) {
                        Logger.error(LOG_TAG, METADATA_PATH, e);
                    }
                    try {
                        Experiment experiment = Experiment.fromJson(json, settings);
                        SessionState session = sessionState;
                        // Enrolls with the session as it is now, stamped with the current time.
                        requestQueue.enqueue(Kind.CURRENT, 0, experiment, true, settings.getAppInfo().version(),
                                AppUtils.getSdkVersion(), false, experimentController.getState(), new HashSet<Long>(),
                                new HashSet<Long>(), true, new Bucket(session.getUserId(), session.getAnonymousUserId(), session.getUserAttributes(),
                                        session.getDeviceAttributes(), session.getAppAttributes(), Clocks.now(), -1),
                                null, new HashMap<Integer, Integer>());
                    } catch (Exception e) {
                        Logger.error(LOG_TAG, METADATA_PATH, e);
                    }
                }
            }));
        }

        /** The value of the flag or variable of that name in the current enrollment snapshot, or null. */
        NamedJsonAttribute findValue(String name) {
            // Null until the first snapshot is published.
            ExperimentSnapshot snapshot = requestQueue.getSnapshot();
            return snapshot == null ? null : snapshot.findValue(name);
        }

        @Override
        public ValueSupplier<Long> createVersionProvider() { return new ZeroSupplier(this); }

        @Override
        public void pause() {}

        @Override
        public void notifyChanged() {}

        @Override
        public void onTimeChanged(long time) {}

        /** Tracks the event: an app's or a hooked analytics call's. */
        @Override
        public void onEvent(String name, Payload value, Map<String, Object> fields) {
            LabelledBuilder<?> event = TrackRequest.create();
            event.setLabel(name);
            event.payload = value;
            event.prepare(sdkContext.timer().currentTime(), fields);
            syncSession.submitRequest(event, Priority.IMMEDIATE);
            Map<String, String> params = new HashMap<>();
            // Fields go to the integration as strings: 3 becomes "3", null becomes "null".
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                params.put(field.getKey(), String.valueOf(field.getValue()));
            }
            integration.logEvent(name, params);
        }

        @Override
        public void setAttribute(KeyPrefix namespace, String attribute, Object value) {
            synchronized (sessionState) {
                // The stored key is prefix plus attribute: prefix "p_" and "age" give "p_age".
                sessionState.userAttributes.put(namespace.getPrefix() + attribute, value);
            }
        }

        /** Runs the task on the core thread and waits for it; inline when called on that thread. */
        void runSynchronously(Runnable task) {
            SdkSettings.ThreadGuard guard = settings.getThreadGuard();
            // Run inline on the core thread, since waiting there for its own posted task would
            // never end.
            if (guard.isOnThread()) {
                task.run();
                return;
            }
            FutureTask<Void> future = new FutureTask<>(task, null);
            guard.post(future);
            try {
                future.get();
            } catch (InterruptedException e) {
                // On interrupt this returns without the result and keeps the interrupt flag;
                // getUserAttribute then gives null.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                // Runtime exceptions come out as they are; anything else is wrapped in a
                // RuntimeException.
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
    }

    public static interface AttributeStore {
        Object getAttribute(String name) ;
    }
}
