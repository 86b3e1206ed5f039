package com.apptimize;

/** A value of the bucket's environment (the device and app context), compared as a version. */
class ContextSource2 extends ValueSource {
    ContextSource2(String contextPath, ApptimizeSettings settings) {
        super("", contextPath);
    }

    @Override
    public boolean isVersion(Bucket bucket) {
        // Always compared as a version, whatever the bucket holds.
        return true;
    }

    @Override
    public Object resolve(Bucket bucket) {
        // With no name, the environment is never read.
        return (name == null) ? null : bucket.getEnvironment().get(name);
    }
}
