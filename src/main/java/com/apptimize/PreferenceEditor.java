package com.apptimize;

import android.content.SharedPreferences;

/** One change of the SDK's preferences: reads the current preferences and writes through the editor. */
interface PreferenceEditor {
    /**
     * PrefsStore commits the editor after this returns, so one call makes one commit.
     */
    void applyTo(SharedPreferences preferences, SharedPreferences.Editor editor) ;
}
