package com.apptimize;

import org.json.JSONException;

/** Posted when a setting's value could not be saved: the store, the entry and the error. */
class SettingErrorNotifier {
    final LocalStore store;
    final ConfigValue<?> value;
    final JSONException error;

    /**
     * All three are kept as given; none is checked for null.
     */
    SettingErrorNotifier(LocalStore store, ConfigValue<?> value, JSONException error) {
        this.store = store;
        this.value = value;
        this.error = error;
    }
}
