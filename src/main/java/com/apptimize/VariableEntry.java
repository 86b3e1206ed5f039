package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variable as SyncController sends it to the editor: its name, type and default value.
 */
class VariableEntry extends JSONObject {
    // the keys are hidden strings, empty like every decoded string here
    private static final String nameKey = "";
    private static final String typeKey = "";
    private static final String defaultKey = "";

    /**
     * owner is not kept.
     */
    VariableEntry(SyncController owner, ApptimizeVar variable, String type, Object defaultValue) throws JSONException {
        put(nameKey, variable.name);
        put(typeKey, type);
        // A null default removes the key; put throws for a non-finite number.
        put(defaultKey, defaultValue);
    }
}
