package com.apptimize;

import android.content.SharedPreferences;

interface PreferenceEditor {
    default void loadOrCreate(SharedPreferences preferences, SharedPreferences.Editor editor) {}
    default void applyTo(SharedPreferences preferences, SharedPreferences.Editor editor) {}
    default void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {}
}
