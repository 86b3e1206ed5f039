package com.apptimize;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void runsInRobolectric() {
        assertEquals("com.apptimize", RuntimeEnvironment.getApplication().getPackageName());
    }
}
