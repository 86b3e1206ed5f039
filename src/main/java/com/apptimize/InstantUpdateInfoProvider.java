/*
 * Supplies the instant-update and winner info map by running a task synchronously on the core held
 * by Apptimize.coreHolder and returning what the task stored.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class InstantUpdateInfoProvider extends DescribedValue<Map<String,ApptimizeInstantUpdateOrWinnerInfo>>
{
    /**
     * Kept for the task, which receives this provider.
     */
    final ApptimizeOptions options;

    InstantUpdateInfoProvider(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> get()
    {
        // Starts as null, so get returns null if the task stores nothing.
        final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result =
                new AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>>(null);
        Apptimize.coreHolder.get().runSynchronously(new InstantUpdateInfoTask(this, result));
        return result.get();
    }

}
