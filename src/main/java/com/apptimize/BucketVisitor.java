package com.apptimize;

import java.util.Set;

class BucketVisitor extends DefaultEventVisitor {
    BucketVisitor(Bucket bucket) {
    }
    static Set<String> getNewSettings(BucketVisitor visitor) { return null; }
}
