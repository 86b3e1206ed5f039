/*
 * Abstract base for an attribute that adds a fixed name and flagged marker to the Flags state it
 * extends. Subclasses supply getValue, and writeJson emits the name plus the flag only when it is
 * true.
 */
package com.apptimize;

import lombok.SneakyThrows;
import org.json.JSONObject;

public abstract class NamedJsonAttribute extends Flags {

    protected final String name;
    private final boolean flagged;
    private static final String[] strings;

    static {
        String[] encoded = { "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // strings are kept masked and unmasked once when the class loads
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 15;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Environment and device targeting go to Flags; name and flagged cannot change after
     * construction.
     */
    public NamedJsonAttribute(String name, boolean flagged, Environment environment,
                              DeviceTargeting deviceTargeting) {
        super(environment, deviceTargeting);
        this.name = name;
        this.flagged = flagged;
    }

    public abstract Object getValue();

    /**
     * Formats the name with this attribute's getFormat and a null second argument, through the
     * inherited format.
     */
    public String toDisplayString() {
        return format(getFormat(), null, name);
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    @SneakyThrows
    protected void writeJson(JSONObject container) {
        container.put(strings[1], name);

        if (flagged) {
            container.put(strings[0], flagged);
        }
    }
}
