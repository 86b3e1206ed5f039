package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.SdkServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartServiceTest.StartApp.class)
public class StartFacadeTest {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // These are static. Without the reset, a core or listener left by one test would be seen
        // by the next, e.g. setupRefusesAnotherContext expects no core.
        Apptimize.coreHolder.set(null);
        Apptimize.serviceManager = null;
        Apptimize.unenrollmentListener = null;
        VariableRegistry.getAll().clear();
        EventLogger.shutdown();
        Flags2.loggingEnabled = false;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, then checks once more so that a timeout
        // fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    // With the default options (offline switch not given) setup fetches the metadata from the
    // server host, and a refresh fetches it again. Its keys are hidden, so the document does not parse (logged).
    @Test
    public void setupAndRefreshFetchTheMetadata() throws Exception {
        try (SdkServer server = new SdkServer()) {
            server.serve("/", "{\"\":4}");
            StartServiceTest.runAs(app, app.getPackageName());
            ApptimizeOptions options = new ApptimizeOptions();
            options.setServerHost(server.url());
            Apptimize.setup(app, "key", options);
            // The whole request log is compared, so a retry or a second fetch at setup would also
            // fail here.
            await(() -> server.requests().equals(List.of("GET / 200")));

            // The reload must fetch again; the count goes from one to two.
            Apptimize.coreHolder.get().settings.getSettingsStore().reload();
            await(() -> server.requests().size() == 2);
        }
    }

    // plays a hooked analytics API (its own class: hooks are kept per method, for the whole run)
    public static class Analytics {
        /**
         * Empty bodies: only the listeners attached to these methods matter.
         */
        public void logEvent(String name, Map<String, Object> params) {}
        public void setUserProperty(Object value) {}
    }

    // A hooked analytics call reaches the SDK's own sink: its event is tracked and uploaded (and
    // goes to the analytics library found at run time), its user property becomes a user attribute.
    @Test
    public void hookedAnalyticsCallsAreTracked() throws Exception {
        try (SdkServer server = new SdkServer()) {
            server.setUploadReply("[]");
            StartServiceTest.runAs(app, app.getPackageName());
            ApptimizeOptions options = new ApptimizeOptions();
            options.setServerHost(server.url());
            Apptimize.setup(app, "key", options);
            EventRecorder recorder = Apptimize.coreHolder.get().eventRecorder;
            ViewHookTest.Library library = ViewHookTest.attachLibrary((ReflectiveEventSink) Apptimize.coreHolder.get().integration);
            // Listeners are added only if absent. The handlers bound here to this test's recorder
            // stay on these methods for the rest of the run.
            MethodHookManager.addListenerIfAbsent(ViewHookTest.m(Analytics.class, "logEvent"),
                    new MapEventHandler(recorder, Payload.EVENT));
            MethodHookManager.addListenerIfAbsent(ViewHookTest.m(Analytics.class, "setUserProperty"),
                    new AttributeHandler(recorder, KeyPrefix.DEFAULT, "plan"));

            Analytics analytics = new Analytics();
            ViewHookTest.call(analytics, ViewHookTest.m(Analytics.class, "setUserProperty"), "gold");
            ViewHookTest.call(analytics, ViewHookTest.m(Analytics.class, "logEvent"), "purchase", Map.of("price", 3));
            // The user attribute is set as the hooked call returns. The upload happens later and
            // is polled for.
            assertEquals("gold", Apptimize.getUserAttribute("plan"));
            await(() -> server.uploads().size() == 1);
            // The event also goes to the analytics library found at run time
            assertEquals(List.of("purchase{price=3}"), library.tracked);
        }
    }

    // With the editor on, setup builds the editor session and its engine (the hidden preference
    // keys of the offline switch and the install id are one key, so the offline switch is left unset here);
    // the call log switch turns the debug log on, and its flush reaches the event upload.
    @Test
    public void editorAndCallLogOptionsStartTheirParts() {
        StartServiceTest.runAs(app, app.getPackageName());
        ApptimizeOptions options = new ApptimizeOptions();
        options.setEditorEnabled(true);
        options.setCallLogEnabled(true);
        Apptimize.setup(app, "key", options);
        Apptimize.Core core = Apptimize.coreHolder.get();
        // The editor session's install id is the one stored in the app's settings.
        assertEquals(AppUtils.getStoredId(app, core.settings), core.syncController.installId);
        assertFalse(core.imageLoader.monitor.isActive());
        assertTrue(EventLogger.enabled);
        EventLogger.flush();
    }

    // Setup on the Application starts the service manager, builds the components, registers
    // the lifecycle callbacks and runs the app's reads on the core thread.
    @Test
    public void setupStartsTheSdk() {
        StartServiceTest.runAs(app, app.getPackageName());
        ApptimizeOptions options = new ApptimizeOptions();
        options.setSdkMode(SdkMode.ENABLED);
        Apptimize.setup(app, "key", options);

        Apptimize.Core core = Apptimize.coreHolder.get();
        assertTrue(Apptimize.serviceManager.isInitialized());
        assertNotNull(core.eventStore);
        assertNotNull(core.syncSession);
        assertNotNull(core.requestQueue);
        assertNotNull(core.experimentController);
        // Without the editor option no sync controller is built.
        assertNull(core.syncController);
        assertFalse(Apptimize.isUnavailable(""));

        // The app counts as in the background until an activity starts. Idling the main looper
        // lets the lifecycle callbacks run.
        assertTrue(core.lifecycleTracker.isInBackground());
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(core.lifecycleTracker.isInBackground());

        core.sessionState.userAttributes.put("age", 30);
        assertEquals(30, Apptimize.getUserAttribute("age"));

        AtomicBoolean onCoreThread = new AtomicBoolean();
        // runSynchronously returns only after the block ran, so the flag is set before it is read.
        core.runSynchronously(() -> onCoreThread.set(core.settings.getThreadGuard().isOnThread()));
        assertTrue(onCoreThread.get());
    }

    // Once the queue that setup built enrolls the device, the facade's reads give the
    // enrolled variant's flag, variable and info; before that, the defaults.
    @Test
    public void readsGiveTheEnrolledValues() throws Exception {
        EnrollEngineTest.hiddenDigest();
        StartServiceTest.runAs(app, app.getPackageName());
        Apptimize.setup(app, EnrollEngineTest.APP_KEY, null);
        ApptimizeVar<Boolean> variable = new ApptimizeVar<>("v", "", "", null);
        String name = ApptimizeVarUtils.getQualifiedName(variable);
        assertFalse(Apptimize.isFeatureFlagOn(name));
        assertEquals("d", Apptimize.getVariableValue(variable, "d"));
        assertTrue(Apptimize.getMetadataStateFlags().isEmpty());

        ExperimentConfig config = EnrollEngineTest.split(name);
        // Which half the app key hashes into decides the expected flag and variable value.
        boolean lower = config.computeVariantId(EnrollEngineTest.APP_KEY, null) < EnrollEngineTest.HALF;
        CountDownLatch published = new CountDownLatch(1);
        Apptimize.Core core = Apptimize.coreHolder.get();
        ExperimentRequestQueue queue = core.requestQueue;
        queue.addObserver((token, scope, snapshot, counts) -> published.countDown());
        queue.enqueue(Kind.CURRENT, 1, EnrollEngineTest.experiment(EnrollEngineTest.list(config), new ArrayList<>()),
                true, "1", "1", false, new Scope2(), new HashSet<>(), new HashSet<>(), true,
                EnrollEngineTest.bucket(), null, new HashMap<>());
        assertTrue(published.await(10, TimeUnit.SECONDS));
        // the facade's observer (registered first) handed the result to the controller on the core thread
        // and kept the snapshot in the session state
        core.runSynchronously(() -> {});
        assertEquals(1, core.experimentController.getState().getVersion());
        assertSame(queue.getSnapshot(), core.sessionState.getExperimentSnapshot());

        assertEquals(lower, Apptimize.isFeatureFlagOn(name));
        assertEquals(lower, Apptimize.getVariableValue(variable, "d"));
        assertEquals(Set.of(7L), Apptimize.getTestInfo().keySet());
        assertTrue(Apptimize.getMetadataStateFlags().contains(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE));
    }

    // The app's listener hears each published enrollment, then the unenrollment when a later
    // revision of the metadata drops the experiment.
    @Test
    public void listenerHearsEnrollmentsAndUnenrollments() throws Exception {
        EnrollEngineTest.hiddenDigest();
        StartServiceTest.runAs(app, app.getPackageName());
        Apptimize.setup(app, EnrollEngineTest.APP_KEY, null);
        List<String> told = new ArrayList<>();
        Apptimize.setUnenrollmentListener(new UnenrollmentListener() {
            public void onUnenrolled(ExperimentInfo info, Apptimize.UnenrollmentReason reason) {
                told.add(info.getExperimentId() + " " + reason);
            }
            public void onEnrolled(ExperimentInfo info) {
                told.add(info.getExperimentId() + " enrolled");
            }
        });
        ExperimentRequestQueue queue = Apptimize.coreHolder.get().requestQueue;
        Semaphore published = new Semaphore(0);
        queue.addObserver((token, scope, snapshot, counts) -> published.release());
        // The first pass enrolls. The second, with no configs, drops the experiment. A semaphore
        // lets each pass wait for its own publication.
        for (List<ExperimentConfig> configs : List.of(EnrollEngineTest.list(EnrollEngineTest.split("f")), new ArrayList<ExperimentConfig>())) {
            queue.enqueue(Kind.CURRENT, 1, EnrollEngineTest.experiment(configs, new ArrayList<>()), true, "1", "1",
                    false, new Scope2(), new HashSet<>(), new HashSet<>(), true, EnrollEngineTest.bucket(), null, new HashMap<>());
            assertTrue(published.tryAcquire(10, TimeUnit.SECONDS));
        }
        assertEquals(List.of("7 enrolled", "7 EXPERIMENT_STOPPED"), told);
    }

    // Metadata whose device list holds this device's id switches the SDK off on this device, and the
    // facade's reads give their defaults.
    @Test
    public void serverDeviceListDisablesTheDevice() throws Exception {
        try (SdkServer server = new SdkServer()) {
            // The metadata body holds this device's id in its list.
            server.serve("/", "{\"\":[\"" + ConditionUtil.getDeviceId() + "\"]}");
            StartServiceTest.runAs(app, app.getPackageName());
            ApptimizeOptions options = new ApptimizeOptions();
            options.setServerHost(server.url());
            Apptimize.setup(app, "key", options);
            // Disabling follows the fetch asynchronously, so it is polled for.
            await(() -> Apptimize.coreHolder.get().configCache.isDisabled());
            assertTrue(Apptimize.isUnavailable(""));
            assertEquals("d", Apptimize.getString("s", "d"));
        }
    }

    // The user id read gives the id the app set, the anonymous read the install id.
    @Test
    public void userIdsAreRead() {
        StartServiceTest.runAs(app, app.getPackageName());
        Apptimize.setup(app, "key", null);
        // No user id until the app sets one.
        assertNull(Apptimize.getNullableString());
        Apptimize.setUserId("u1");
        assertEquals("u1", Apptimize.getNullableString());
        assertEquals(AppUtils.getStoredId(app, Apptimize.coreHolder.get().settings), Apptimize.getString());
    }

    // The app starts again after a start with the offline switch; the kept switch, the
    // install id and the SDK's file records are read back as they were (hidden names coincide).
    @Test
    public void nextStartReadsWhatTheFirstKept() {
        StartServiceTest.runAs(app, app.getPackageName());
        ApptimizeOptions options = new ApptimizeOptions();
        options.setOffline(true);
        Apptimize.setup(app, "key", options);
        String installId = Apptimize.getString();
        // Dropping the core makes the next setup a fresh start. It passes no options, so what is
        // checked comes from what the first start kept.
        Apptimize.coreHolder.set(null);
        Apptimize.setup(app, "key", null);
        Apptimize.Core core = Apptimize.coreHolder.get();
        assertFalse(core.configCache.isDisabled());
        assertTrue(core.networkChecker.isEnabled());
        assertEquals(installId, Apptimize.getString());
    }

    // The options' mode reaches SdkState; a suspended session leaves the device's SDK inactive,
    // so the app's reads give their defaults.
    @Test
    public void suspendedModeLeavesTheSdkInactive() {
        StartServiceTest.runAs(app, app.getPackageName());
        ApptimizeOptions options = new ApptimizeOptions();
        options.setSdkMode(SdkMode.SUSPENDED);
        Apptimize.setup(app, "key", options);
        assertTrue(SdkState.isSuspended());
        assertTrue(Apptimize.isUnavailable(""));
        assertEquals("d", Apptimize.getString("s", "d"));
        Apptimize.coreHolder.get().sessionState.userAttributes.put("age", 30);
        // Even an attribute put straight into the session is not read while suspended.
        assertNull(Apptimize.getUserAttribute("age"));
    }

    // A Context that is not the Application is refused, and nothing is started.
    @Test
    public void setupRefusesAnotherContext() {
        // A wrapper around the Application is still refused; with no core built, the reads give
        // their defaults.
        assertThrows(IllegalArgumentException.class, () -> Apptimize.setup(new ContextWrapper(app), "key", null));
        assertNull(Apptimize.coreHolder.get());
        assertFalse(Apptimize.isFeatureFlagOn("f"));
        assertEquals("d", Apptimize.getString("s", "d"));
    }
}
