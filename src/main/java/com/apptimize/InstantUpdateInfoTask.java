package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class InstantUpdateInfoTask implements Runnable {
    InstantUpdateInfoTask(InstantUpdateInfoProvider owner, AtomicReference<Map<String,ApptimizeInstantUpdateOrWinnerInfo>> result) {
    }
    public void run() {}
}
