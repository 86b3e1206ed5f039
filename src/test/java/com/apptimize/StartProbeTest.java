package com.apptimize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class StartProbeTest {
    @Test public void probe() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("SVC=" + app.getSystemService(""));
        System.out.println("SPN=" + AppUtils.getServiceProcessName(app, ApptimizeService.class.getName()));
        try { System.out.println("CPN=" + AppUtils.getCurrentProcessName(app)); } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("FILES=" + app.getFilesDir());
    }
}
