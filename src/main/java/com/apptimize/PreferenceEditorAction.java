/*
 * A PreferenceEditor step that puts one string value under its key into the editor it is handed.
 * It neither commits nor applies the editor, and applyTo does not read the stored PrefsStore or
 * the preferences argument.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferenceEditorAction implements PreferenceEditor {
    final PrefsStore store;
    final String key;
    final String value;
    PreferenceEditorAction(PrefsStore store, String key, String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void applyTo(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
