/*
 * Returns the SDK's metadata state flags by running a task synchronously on the core held by
 * Apptimize.coreHolder and reading the set it stores.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

class MetadataFlagsProvider extends DescribedValue<EnumSet<Apptimize.ApptimizeMetadataStateFlags>>
{
    @Override
    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> get()
    {
        // Starts as an empty set rather than null, so callers get an empty set if the task stores
        // nothing.
        final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result =
                new AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>>(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class));
        Apptimize.coreHolder.get().runSynchronously(new MetadataFlagsTask(this, result));
        return result.get();
    }
}
