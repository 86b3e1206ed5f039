package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Gives the instant updates and winners whose values apply, by key.
 */
class InstantUpdateInfoTask implements Runnable {
    private final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result;

    InstantUpdateInfoTask(InstantUpdateInfoProvider owner, AtomicReference<Map<String,ApptimizeInstantUpdateOrWinnerInfo>> result) {
        this.result = result;
    }

    public void run() {
        ExperimentSnapshot snapshot = Apptimize.coreHolder.get().requestQueue.getSnapshot();
        if (snapshot == null) {
            return;
        }
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> info = new HashMap<>();
        for (String key : snapshot.getActiveKeys()) {
            info.put(key, new ApptimizeInstantUpdateOrWinnerInfo());
        }
        result.set(info);
    }
}
