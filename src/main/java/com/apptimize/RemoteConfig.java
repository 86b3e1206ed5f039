/*
 * Immutable value that pairs a config key with its targeting and parameters, built either directly
 * or from a JSON object. The constructor rejects any null part with a NullPointerException.
 * fromJson reads three members by key and hands their parsing to ConfigParams and Targeting.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    public final String key;
    public final Targeting targeting;
    public final ConfigParams params;

    public RemoteConfig(String key, Targeting targeting, ConfigParams params) {
        if(key == null || targeting == null || params == null) { throw(new java.lang.NullPointerException()); }
        this.key = key;
        this.targeting = targeting;
        this.params = params;
    }

    /**
     * A missing member throws JSONException, since getString and getJSONObject have no fallback,
     * and params are parsed before targeting. When FlowState.value is nonzero, Targeting.flag is
     * set to the opposite of the value read on entry. The same object is returned in both cases.
     */
    public static RemoteConfig fromJson(JSONObject jsonObject) throws JSONException {
        boolean flag = Targeting.flag;
        String key = jsonObject.getString(strings[2]);
        ConfigParams params = ConfigParams.fromJson(jsonObject.getJSONObject(strings[0]));
        Targeting targeting = Targeting.fromJson(jsonObject.getJSONObject(strings[1]), null);
        RemoteConfig remoteConfig = new RemoteConfig(key, targeting, params);
        if (FlowState.value == 0) {
            return remoteConfig;
        }
        Targeting.flag = !flag;
        return remoteConfig;
    }

    /**
     * Member keys read by fromJson, filled once by the static initializer.
     */
    private static final String[] strings;

    // strings are stored XOR-encoded with a five-step key
    private static String decode(String value) {
        // Same position-keyed XOR as in ExperimentController but with its own keys; for example,
        // index 6 uses 6 % 5 = 1, which gives key 46.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Three entries, one for each member key read in fromJson, decoded once when the class
        // loads.
        String[] encoded = new String[] {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }
}
