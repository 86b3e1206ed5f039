package com.apptimize;

import android.content.Context;

public class PrefsStore {
    public static PrefsStore getInstance() { return null; }
    public static void attach(SdkContext context) {}
    public String getString(Context context, String key, String defaultValue) { return null; }
    public void putString(Context context, String key, String value) {}
    public boolean getBoolean(Context context, String key, boolean defaultValue) { return false; }
    public void putBoolean(Context context, String key, boolean value) {}
    public void execute(Context context, PreferenceEditor editor) {}
}
