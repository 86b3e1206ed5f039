package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the app reads a feature flag through the facade; the core thread reads it from the enrollment snapshot. */
@RunWith(RobolectricTestRunner.class)
public class EnrollLookupTest {
    @BeforeClass
    public static void hiddenDigest() {
        EnrollEngineTest.hiddenDigest();
    }

    @Test
    public void featureFlagIsReadFromTheEnrolledVariant() throws Exception {
        ExperimentConfig config = EnrollEngineTest.split("flag");
        boolean lower = config.computeVariantId(EnrollEngineTest.APP_KEY, null) < EnrollEngineTest.HALF;
        ExperimentRequestQueue queue = EnrollEngineTest.enroll(
                EnrollEngineTest.experiment(EnrollEngineTest.list(config), new ArrayList<ConfigGroup>()),
                new AtomicReference<ExperimentSnapshot>());

        ApptimizeSettings settings = new ApptimizeSettings(RuntimeEnvironment.getApplication(), EnrollEngineTest.APP_KEY, null);
        Apptimize.Core core = new Apptimize.Core(null, settings, null);
        core.configCache = new ConfigCache(RuntimeEnvironment.getApplication(), settings, true, false);
        core.requestQueue = queue;
        Apptimize.coreHolder.set(core);
        try {
            assertEquals(lower, Apptimize.isFeatureFlagOn("flag"));
            assertEquals(false, Apptimize.isFeatureFlagOn("none"));
        } finally {
            Apptimize.coreHolder.set(null);
        }
    }
}
