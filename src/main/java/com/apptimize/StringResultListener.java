package com.apptimize;

import android.content.SharedPreferences;

/** Stores the given string in the preferences, where {@link AppUtils#getStoredValue} reads it. */
class StringResultListener implements PreferenceEditor {
    /**
     * Read back by AppUtils.getStoredValue; both sides must use the same key.
     */
    private static final String KEY = "";
    final String value;

    StringResultListener(String value) {
        this.value = value;
    }

    @Override
    public void applyTo(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // A null value removes the key. Nothing is saved until the caller commits or applies the
        // editor.
        editor.putString(KEY, value);
    }
}
