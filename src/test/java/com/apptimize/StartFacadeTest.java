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

        AtomicBoolean onCoreThread = new AtomicBoolean();
        core.runSynchronously(() -> onCoreThread.set(core.settings.getThreadGuard().isOnThread()));
        assertTrue(onCoreThread.get());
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
