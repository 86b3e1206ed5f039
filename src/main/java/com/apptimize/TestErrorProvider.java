/*
 * Supplies a RuntimeException for a named test by running TestLookupCallback synchronously on the
 * core object from Apptimize.coreHolder; the callback gets this provider, with its test, name and
 * options, and writes any result into an AtomicReference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class TestErrorProvider extends DescribedValue<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    TestErrorProvider(
        final ApptimizeTest test,
        final String testName,
        final ApptimizeOptions options
    ) {
        super();
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException get() {
        AtomicReference<RuntimeException> out = new AtomicReference<>();

        Apptimize.coreHolder.get().runSynchronously(new TestLookupCallback(this, out));

        // Null when the callback stored nothing.
        return out.get();
    }
}
