/*
 * Preference edit that removes every key by calling clear on the given editor. It reads neither
 * the preferences nor its stored PrefsStore, and it does not commit or apply the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferencesClearer implements PreferenceEditor {
    final PrefsStore prefsStore;

    PreferencesClearer(PrefsStore prefsStore) {
        this.prefsStore = prefsStore;
    }

    @Override
    public void applyTo(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
