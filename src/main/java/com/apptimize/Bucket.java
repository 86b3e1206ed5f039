package com.apptimize;

import java.util.Map;

public class Bucket {
    public Bucket(String userId, String anonymousUserId, Map<String,Object> userAttributes, Map<String,Object> deviceAttributes, Map<String,Object> appAttributes, long now, int threadId) {
    }
    public Bucket derive(int salt) { return null; }
    public Bucket mix(String deviceId) { return null; }
    public PropertyAccessor getProperties() { return null; }
    public Bucket.BucketConfig getConfig() { return null; }
    public Map<String,Object> getEnvironment() { return null; }
    public int getThreadId() { return 0; }
    public static interface BucketConfig {
        Map<String,Object> getUrls() ;
    }
}
