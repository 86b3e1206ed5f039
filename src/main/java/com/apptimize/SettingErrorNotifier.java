package com.apptimize;

import org.json.JSONException;

class SettingErrorNotifier {
    SettingErrorNotifier(LocalStore store, ConfigValue<?> value, JSONException error) {
    }
}
