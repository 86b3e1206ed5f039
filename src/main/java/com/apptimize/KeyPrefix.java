package com.apptimize;

/**
 * The namespace of attribute keys: a key is stored as the prefix followed by the attribute's name.
 */
public class KeyPrefix {
    /**
     * With the empty prefix, every key is in the namespace and its name is the whole key.
     */
    static final KeyPrefix DEFAULT = new KeyPrefix("");

    private final String prefix;

    KeyPrefix(String prefix) {
        this.prefix = prefix;
    }

    String getPrefix() {
        return prefix;
    }

    // The attribute's name, or null when the key is not in this namespace.
    String getUnqualifiedKey(String qualifiedKey) {
        // With prefix "a.", "a.color" gives "color" and "b.color" gives null.
        return qualifiedKey.startsWith(prefix) ? qualifiedKey.substring(prefix.length()) : null;
    }
}
