/*
 * Robolectric tests of device-level configuration: ConfigCache switching the SDK off for a listed
 * device, SdkState choosing a mode from the session id and options, AppUtils detecting first runs
 * and components in another process, and the stored install id. setUp clears the shared
 * preferences and builds fresh settings before each test. Tests that change static state, the
 * AppUtils fields or Flags2.sdkMode, reset or restore it themselves.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The preference keys are hidden (all ""), so every stored value shares one key: each
 * test starts from cleared preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApptimizeSettings settings;

    @Before
    public void setUp() {
        PrefsStore.getInstance().clear(app);
        settings = new ApptimizeSettings(app, "key", new ApptimizeOptions());
    }

    /**
     * Sets AppUtils' cached firstRun and upgraded fields to null by reflection, so the next call
     * computes them again as at a new start; this needs object-typed fields, since setting a
     * primitive field to null throws.
     */
    private static void restartAppUtils() throws Exception {
        for (String name : new String[]{"firstRun", "upgraded"}) {
            Field field = AppUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    // The server lists this device; it is switched off now and stays off at the next start.
    @Test
    public void killSwitchAppliesAndPersists() throws Exception {
        // With the third argument true the cache starts active; a config listing this device's id
        // disables it, and a new cache built afterwards must read it as inactive.
        ConfigCache cache = new ConfigCache(app, settings, true, false);
        assertTrue(cache.isActive());
        cache.applyConfig(new JSONObject().put("", new JSONArray().put(ConditionUtil.getDeviceId())));
        assertTrue(cache.isDisabled());
        assertFalse(new ConfigCache(app, settings, true, false).isActive());
    }

    @Test
    public void sdkOffUnlessVerbose() {
        // With the third argument false the cache is off unless the fourth argument is true.
        assertTrue(new ConfigCache(app, settings, false, false).isDisabled());
        assertTrue(new ConfigCache(app, settings, false, true).isActive());
    }

    /**
     * The low 64 bits are the fraction scaled to 2^28 - 1 and the high bits are zero; for example
     * 0.1 × 268435455 truncates to 26843545.
     */
    private static UUID session(double fraction) {
        return new UUID(0, (long) (fraction * ((1L << 28) - 1)));
    }

    private static ApptimizeOptions policy(boolean skips, boolean prefersEnabled) {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setSkipsSampling(skips);
        options.setPrefersEnabled(prefersEnabled);
        return options;
    }

    // An unforced session is sampled by its id into enabled, sampled or not.
    @Test
    public void sessionSampling() {
        // Sampling not skipped and enabled preferred: 0.1 is enabled and sampled, 0.9 is enabled
        // but not sampled; without the preference, 0.01 is suspended and 0.9 gets the DEFAULT mode
        // value.
        SdkState.init(app, SdkMode.DISABLED, session(0.1).toString(), policy(false, true));
        assertTrue(SdkState.isEnabled() && SdkState.isSampled());
        SdkState.init(app, SdkMode.DISABLED, session(0.9).toString(), policy(false, true));
        assertTrue(SdkState.isEnabled() && !SdkState.isSampled());
        SdkState.init(app, SdkMode.DISABLED, session(0.01).toString(), policy(false, false));
        assertTrue(SdkState.isSuspended());
        SdkState.init(app, SdkMode.DISABLED, session(0.9).toString(), policy(false, false));
        assertEquals(SdkMode.DEFAULT.getValue(), SdkState.getStateValue());
    }

    @Test
    public void requestedAndForcedModes() {
        // A requested SUSPENDED mode holds even for a 0.1 session; skipping sampling leaves a 0.9
        // session enabled but unsampled.
        SdkState.init(app, SdkMode.SUSPENDED, session(0.1).toString(), policy(false, true));
        assertTrue(SdkState.isSuspended());
        SdkState.init(app, SdkMode.DISABLED, session(0.9).toString(), policy(true, true));
        assertTrue(SdkState.isEnabled() && !SdkState.isSampled());
        // Flags2.sdkMode is static and forces the mode over the requested ENABLED, so it is
        // restored in finally to keep it out of later tests.
        SdkMode forced = Flags2.sdkMode;
        Flags2.sdkMode = SdkMode.SAMPLED;
        try {
            SdkState.init(app, SdkMode.ENABLED, session(0.9).toString(), policy(false, false));
            assertTrue(SdkState.isSampled());
        } finally {
            Flags2.sdkMode = forced;
        }
    }

    // The first start is seen as first run; the next start of the same version is neither.
    @Test
    public void firstRunThenSameVersion() throws Exception {
        // Preferences were cleared in setUp, so the first call sees a first run; after a second
        // reset the same app version is neither a first run nor an upgrade.
        restartAppUtils();
        assertTrue(AppUtils.isFirstRun(app, settings));
        restartAppUtils();
        assertFalse(AppUtils.isFirstRun(app, settings));
        assertFalse(AppUtils.isUpgraded(app, settings));
    }

    // the SDK's service runs in its own process; an app that declares no components runs none there
    @Test
    public void componentsInAnotherProcess() {
        // The test app's package info lists services that count as running in another process;
        // setting services to null leaves none, so the check turns false.
        assertTrue(AppUtils.hasComponentInOtherProcess(app));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).services = null;
        assertFalse(AppUtils.hasComponentInOtherProcess(app));
    }

    @Test
    public void installIdIsKeptUntilCleared() {
        // The id is kept in preferences, so a second read returns the same one; once the store is
        // cleared the next read gives a different id.
        String id = AppUtils.getStoredId(app, settings);
        assertNotNull(id);
        assertEquals(id, AppUtils.getStoredId(app, settings));
        PrefsStore.getInstance().clear(app);
        assertNotEquals(id, AppUtils.getStoredId(app, settings));
    }
}
