/*
 * Holds an experiment configuration read from JSON and can write it back: a list of bucketing
 * conditions, user and device targeting, and the experiments beneath it. As a node it exposes the
 * two targeting condition lists and the experiments as children, and it lets a visitor decide
 * whether it matches. computeVariantId hashes the bucketing conditions in order into one outer
 * hash, passing each through an inner hash first. It turns the last four bytes of that hash into a
 * non-negative 30-bit number, or returns null when there are no conditions or any step fails.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentConfig implements ConfigNode, NodeFilter {
    private static final String TAG = ExperimentConfig.class.getSimpleName();

    // String constants are stored XOR-obfuscated and decoded at class load
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode("")
    };

    /**
     * The bucketing conditions, in JSON order. That order fixes the order in which
     * buildDigestInput feeds the outer hash, so reordering them changes every variant id.
     */
    private final List<Condition> filters;
    private final Environment userTargeting;
    private final DeviceTargeting deviceTargeting;
    private final List<Experiment2> experiments;
    /**
     * The same experiments, copied into a list typed as NodeFilter so getChildren can return them
     * directly.
     */
    private final List<NodeFilter> allExperiments;

    /**
     * Wraps the given lists in read-only views. fromJson passes freshly built lists, so no other
     * reference can change them.
     */
    private ExperimentConfig(List<Condition> filters,
                                Environment userTargeting,
                                DeviceTargeting deviceTargeting,
                                List<Experiment2> experiments) {
        this.filters = Collections.unmodifiableList(filters);
        this.userTargeting = userTargeting;
        this.deviceTargeting = deviceTargeting;
        this.experiments = Collections.unmodifiableList(experiments);
        this.allExperiments = Collections.unmodifiableList(new ArrayList<NodeFilter>(experiments));
    }

    /**
     * XORs each char with a key chosen by its index mod 5: 41, 103, 15 and 57 for remainders 0 to
     * 3, and 6 for remainder 4. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @SneakyThrows
    public static ExperimentConfig fromJson(JSONObject json, ApptimizeSettings settings) {
        List<Condition> filters = new ArrayList<Condition>();
        JSONArray filtersJson = json.optJSONArray(STRINGS[1]);
        if (filtersJson != null) {
            for (int i = 0; i < filtersJson.length(); i++) {
                filters.add(Condition.fromJson(filtersJson.getJSONObject(i)));
            }
        }

        Environment userTargeting = Environment.fromJson(json, settings);

        DeviceTargeting deviceTargeting = DeviceTargeting.fromJson(json, settings);

        List<Experiment2> experiments = new ArrayList<Experiment2>();
        JSONArray experimentsJson = json.optJSONArray(STRINGS[0]);
        if (experimentsJson != null) {
            for (int i = 0; i < experimentsJson.length(); i++) {
                experiments.add(Experiment2.fromJson(experimentsJson.getJSONObject(i), settings));
            }
        }

        return new ExperimentConfig(filters, userTargeting, deviceTargeting, experiments);
    }

    /**
     * Omits the conditions key and the experiments key when their lists are empty; fromJson reads
     * a missing key back as an empty list. The targeting parts write their own entries into the
     * same object.
     */
    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        if (!this.filters.isEmpty()) {
            JSONArray filtersJson = new JSONArray();
            for (Condition condition : this.filters) {
                filtersJson.put(condition.toJson());
            }
            json.put(STRINGS[15], filtersJson);
        }
        this.userTargeting.writeTo(json);
        this.deviceTargeting.writeTo(json);
        if (!this.experiments.isEmpty()) {
            JSONArray experimentsJson = new JSONArray();
            for (Experiment2 experiment : this.experiments) {
                experimentsJson.put(experiment.toJson());
            }
            json.put(STRINGS[14], experimentsJson);
        }
        return json;
    }

    @Override
    public  List<RuleCondition> getTargeting() {
        return userTargeting.getConditions();
    }

    @Override
    public  List<RuleCondition> getExclusions() {
        return deviceTargeting.getConditions();
    }

    @Override
    public  boolean matches(ConfigValueVisitor visitor) {
        // Double dispatch: the visitor's accept decides the result for this node.
        return visitor.accept(this);
    }

    @Override
    public  List<NodeFilter> getChildren() {
        return this.allExperiments;
    }

    /**
     * With no conditions the result is null. When uniqueId is non-null, its bytes take the place
     * of the experiment bytes under a fixed label. Otherwise experimentId must be hex: "0a1b"
     * gives the bytes 0x0a and 0x1b, while an odd length or a non-hex digit throws
     * IllegalArgumentException, which is caught below. Every caught failure is logged and yields
     * null.
     */
    public Integer computeVariantId(String experimentId, String uniqueId) {
        if (this.filters.isEmpty()) {
            Logger.debug(TAG, STRINGS[5]);
            return null;
        }

        try {
            // The outer hash. buildDigestInput feeds it one inner hash per condition, and its
            // final digest is taken afterwards.
            MessageDigest digest = MessageDigest.getInstance(STRINGS[9]);

            String digestInput;
            if (uniqueId != null) {
                digestInput = buildDigestInput(STRINGS[13], uniqueId.getBytes(STRINGS[10]), digest);
            } else {
                digestInput = buildDigestInput(experimentId, hexToBytes(experimentId), digest);
            }

            byte[] result = digest.digest();
            // Take the last four bytes as a big-endian unsigned int
            int offset = result.length - 4;
            // Example: last bytes C0 00 01 02 give 0xC0000102, which is negative as an int. The
            // mask on the next line clears the top two bits and leaves 0x102 = 258, so every
            // result lies between 0 and 1073741823.
            int variantId = (result[offset + 0] & 0xff) << 24 |
                    (result[offset + 1] & 0xff) << 16 |
                    (result[offset + 2] & 0xff) << 8 |
                    (result[offset + 3] & 0xff);
            variantId = variantId & 0x3fff_ffff;
            Logger.debug(TAG, STRINGS[11] + digestInput + STRINGS[6] + String.valueOf(variantId));
            return variantId;
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, STRINGS[4], e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, STRINGS[7], e);
        } catch (IllegalArgumentException e) {
            Logger.debug(TAG, STRINGS[8] + e.getMessage());
        } catch (ConditionException e) {
            Logger.debug(TAG, STRINGS[12] + e.getMessage());
        }
        return null;
    }

    /// Builds a string containing the steps to calculate the bucket value
    private String buildDigestInput(String experimentId, byte[] experimentIdBytes, MessageDigest digest)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, ConditionException {
        String result = "";
        MessageDigest digestOfDigest = MessageDigest.getInstance(STRINGS[17]);

        for (Condition condition : this.filters) {
            if (condition instanceof StringCondition) {
                String uniqueId = ((StringCondition) condition).getValue();
                digestOfDigest.update(uniqueId.getBytes(STRINGS[16]));
                // digest() also resets digestOfDigest, so each condition contributes the hash of
                // its own input alone, not of everything before it.
                digest.update(digestOfDigest.digest());
                result += uniqueId + STRINGS[20];
            } else if (condition instanceof BytesCondition) {
                digestOfDigest.update(experimentIdBytes);
                digest.update(digestOfDigest.digest());
                result += experimentId + STRINGS[19];
            } else {
                throw new ConditionException(STRINGS[18]+condition);
            }
        }
        return result;
    }

    /**
     * Reads two hex digits per byte, high digit first: "7F" gives 7*16+15 = 127, and "ff" gives
     * 255, stored as the byte -1. An odd length throws before any parsing; an invalid digit throws
     * when its pair is reached.
     */
    private static byte[] hexToBytes(String hex) {
        String input = hex.replace("", "");

        int len = input.length();

        if (len % 2 != 0) {
            throw new IllegalArgumentException(STRINGS[3]+input);
        }

        byte[] result = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            int high = hexDigitValue(input.charAt(i));
            int low = hexDigitValue(input.charAt(i + 1));

            if (high == -1 || low == -1) {
                throw new IllegalArgumentException(STRINGS[2]+input);
            }

            result[i / 2] = (byte) ((high * 16) + low);
        }

        return result;
    }

    private static int hexDigitValue(char ch) {
        // Character.digit accepts both letter cases and returns -1 for a char that is not a
        // base-16 digit; hexToBytes checks for that value.
        return Character.digit(ch, 16);
    }
}
