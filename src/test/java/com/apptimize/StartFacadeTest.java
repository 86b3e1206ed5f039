package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartServiceTest.StartApp.class)
public class StartFacadeTest {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Apptimize.coreHolder.set(null);
        Apptimize.serviceManager = null;
    }

    // job 1: setup on the Application starts the service manager, builds the components, registers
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
        assertNull(core.syncController);
        assertFalse(Apptimize.isUnavailable(""));

        assertTrue(core.lifecycleTracker.isInBackground());
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(core.lifecycleTracker.isInBackground());

        core.sessionState.userAttributes.put("age", 30);
        assertEquals(30, Apptimize.getUserAttribute("age"));

        AtomicBoolean onCoreThread = new AtomicBoolean();
        core.runSynchronously(() -> onCoreThread.set(core.settings.getThreadGuard().isOnThread()));
        assertTrue(onCoreThread.get());
    }

    // jobs 2 and 3: once the queue that setup built enrolls the device, the facade's reads give the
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
        boolean lower = config.computeVariantId(EnrollEngineTest.APP_KEY, null) < EnrollEngineTest.HALF;
        CountDownLatch published = new CountDownLatch(1);
        ExperimentRequestQueue queue = Apptimize.coreHolder.get().requestQueue;
        queue.addObserver((token, scope, snapshot, counts) -> published.countDown());
        queue.enqueue(Kind.CURRENT, 1, EnrollEngineTest.experiment(EnrollEngineTest.list(config), new ArrayList<>()),
                true, "1", "1", false, new Scope2(), new HashSet<>(), new HashSet<>(), true,
                EnrollEngineTest.bucket(), null, new HashMap<>());
        assertTrue(published.await(10, TimeUnit.SECONDS));

        assertEquals(lower, Apptimize.isFeatureFlagOn(name));
        assertEquals(lower, Apptimize.getVariableValue(variable, "d"));
        assertEquals(Set.of(7L), Apptimize.getTestInfo().keySet());
        assertTrue(Apptimize.getMetadataStateFlags().contains(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE));
    }

    // job 14: the options' mode reaches SdkState; a suspended session leaves the device's SDK inactive,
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
        assertNull(Apptimize.getUserAttribute("age"));
    }

    // A Context that is not the Application is refused, and nothing is started.
    @Test
    public void setupRefusesAnotherContext() {
        assertThrows(IllegalArgumentException.class, () -> Apptimize.setup(new ContextWrapper(app), "key", null));
        assertNull(Apptimize.coreHolder.get());
        assertFalse(Apptimize.isFeatureFlagOn("f"));
        assertEquals("d", Apptimize.getString("s", "d"));
    }
}
