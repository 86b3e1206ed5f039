/*
 * Returns a string by running a task synchronously on the core held by Apptimize.coreHolder. The
 * result is null if the task stores nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringProvider extends DescribedValue<String>
{
    @Override
    public String get()
    {
        final AtomicReference<String> result = new AtomicReference<String>(null);
        Apptimize.coreHolder.get().runSynchronously(new StringResultTask(this, result));

        return result.get();
    }
}
