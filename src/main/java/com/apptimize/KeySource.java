package com.apptimize;

/** A keyed list of the bucket; the key also names the URL the list is fetched from (RuleCondition.resolveKey). */
class KeySource extends ValueSource {
    KeySource(String key) {
        // The key is kept as the name, which getKey and resolve read back.
        super("", key);
    }

    String getKey() {
        return name;
    }

    @Override
    public Object resolve(Bucket bucket) {
        return property(bucket, name);
    }
}
