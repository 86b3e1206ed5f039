package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What targeting rules are evaluated against: the user, the user's, device's and app's attributes, the time,
 * and the salt that URL keys carry.
 */
public class Bucket {
    private final String userId;
    private final String anonymousUserId;
    private final Map<String, Object> userAttributes;
    private final Map<String, Object> deviceAttributes;
    private final Map<String, Object> appAttributes;
    private final long now;
    private final int salt;

    public Bucket(String userId, String anonymousUserId, Map<String,Object> userAttributes, Map<String,Object> deviceAttributes, Map<String,Object> appAttributes, long now, int salt) {
        this.userId = userId;
        this.anonymousUserId = anonymousUserId;
        // Null attribute maps become empty maps, so later lookups never meet null.
        this.userAttributes = (userAttributes == null) ? Collections.<String, Object>emptyMap() : userAttributes;
        this.deviceAttributes = (deviceAttributes == null) ? Collections.<String, Object>emptyMap() : deviceAttributes;
        this.appAttributes = (appAttributes == null) ? Collections.<String, Object>emptyMap() : appAttributes;
        this.now = now;
        this.salt = salt;
    }

    // the same bucket under another salt
    public Bucket derive(int salt) {
        return new Bucket(userId, anonymousUserId, userAttributes, deviceAttributes, appAttributes, now, salt);
    }

    // the same bucket with the device id mixed into its salt
    public Bucket mix(String deviceId) {
        // A null device id keeps the salt; otherwise salt 2 with hashCode 5 gives 31*2+5 = 67.
        // Overflow wraps silently as int arithmetic.
        int salt = (deviceId == null) ? this.salt : 31 * this.salt + deviceId.hashCode();
        return derive(salt);
    }

    // user attributes first, then device, then app attributes
    public PropertyAccessor getProperties() {
        return new PropertyAccessor() {
            @Override
            public boolean hasProperty(String key) {
                return userAttributes.containsKey(key) || deviceAttributes.containsKey(key) || appAttributes.containsKey(key);
            }

            @Override
            public Object getProperty(String key) {
                // containsKey rather than get, so a user attribute mapped to null still hides
                // device and app values for that key.
                if (userAttributes.containsKey(key)) {
                    return userAttributes.get(key);
                }
                if (deviceAttributes.containsKey(key)) {
                    return deviceAttributes.get(key);
                }
                return appAttributes.get(key);
            }
        };
    }

    // the app's attributes carry the URL templates that keyed rules name
    public Bucket.BucketConfig getConfig() {
        return new BucketConfig() {
            @Override
            public Map<String, Object> getUrls() {
                // Returns the app attribute map itself, not a copy.
                return appAttributes;
            }
        };
    }

    // the device and app context, the values URL templates are filled with
    public Map<String,Object> getEnvironment() {
        // Device attributes override app attributes with the same key; user attributes are left
        // out.
        Map<String, Object> environment = new HashMap<>(appAttributes);
        environment.putAll(deviceAttributes);
        return environment;
    }

    public int getSalt() {
        return salt;
    }

    public static interface BucketConfig {
        Map<String,Object> getUrls() ;
    }
}
