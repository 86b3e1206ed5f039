package com.apptimize;

/** A user, device or app property of the bucket, read as it is. */
class StringSource extends ValueSource {
    StringSource(String name) {
        super("", name);
    }

    @Override
    public Object resolve(Bucket bucket) {
        // Lists come back as sets of strings; a missing property gives null.
        return property(bucket, name);
    }
}
