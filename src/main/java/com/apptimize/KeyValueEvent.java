/*
 * A DataResult carrying one key and one value, built either directly or from a JSON object, and
 * written back into a JSON object after the parent's fields. Its JSON field names and toString
 * separators come from a static string table built once at class load by the private decode
 * routine.
 */
package com.apptimize;

import lombok.SneakyThrows;
import org.json.JSONObject;

public class KeyValueEvent extends DataResult {
    private final String key;
    private final String value;

    public KeyValueEvent(String key, String value) {
        super(null);

        this.key = key;
        this.value = value;
    }

    @SneakyThrows
    public KeyValueEvent(JSONObject jsonObject)
    {
        super(jsonObject);
        // A null JSON object leaves both key and value null instead of failing; getString throws
        // on a missing field, and SneakyThrows rethrows that unchecked.
        if (jsonObject != null) {
            key = jsonObject.getString(strings[4]);
            value = jsonObject.getString(strings[5]);
        } else {
            key = null;
            value = null;
        }
    }

    @Override
    @SneakyThrows
    public void writeJson(JSONObject root) {
        super.writeJson(root);
        root.put(strings[7], key);
        root.put(strings[6], value);
    }

    @Override
    public void toJson(JSONObject root) {
        writeJson(root);
    }
    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        prepare();
        // A null key or value is printed as a fixed table entry, so toString never prints the word
        // null for either field.
        return super.toString() + strings[0] + (value == null ? strings[1] : value)
                + strings[3] + (key == null ? strings[2] : key);
    }

    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", };
        // The table is filled once at class load, index for index, so strings[i] anywhere in the
        // class is the decoded form of encoded[i].
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation of the string table.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index modulo 5, e.g. index 7 gives 7 %
        // 5 = 2 and key 41. Interning makes equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
