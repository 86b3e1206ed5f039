/*
 * Fluent builder for a user-change record: setPreviousUserId returns the same builder for
 * chaining, and writeFields adds the previous id to the record's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recorded when the user id changes: the id it changed from.
 */
class UserChangeBuilder extends BaseBuilder<UserChangeBuilder> {
    // JSON key (hidden)
    private static final String KEY_PREVIOUS_USER_ID = "";

    private String previousUserId;

    UserChangeBuilder() {
        super(null);
    }

    @Override
    protected UserChangeBuilder self() {
        return this;
    }

    UserChangeBuilder setPreviousUserId(String previousUserId) {
        this.previousUserId = previousUserId;
        return self();
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        // A null id is written as JSON null, since putting a plain null would remove the key
        // instead of keeping it.
        json.put(KEY_PREVIOUS_USER_ID, previousUserId == null ? JSONObject.NULL : previousUserId);
    }
}
