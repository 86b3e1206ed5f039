package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences. Changes run as one read-and-write step, under the SDK's process lock once an
 * {@link SdkContext} is attached.
 */
public class PrefsStore {
    private static final String FILE_NAME = "";
    private static final PrefsStore instance = new PrefsStore();
    private volatile SdkContext sdkContext;

    public static PrefsStore getInstance() { return instance; }

    public static void attach(SdkContext context) { instance.sdkContext = context; }

    private SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        execute(context, new PreferenceEditorAction(this, key, value));
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, final String key, final boolean value) {
        execute(context, (preferences, editor) -> editor.putBoolean(key, value));
    }

    public void clear(Context context) {
        execute(context, new PreferencesClearer(this));
    }

    public void execute(Context context, final PreferenceEditor editor) {
        final SharedPreferences preferences = preferences(context);
        GuardedTask task = () -> {
            SharedPreferences.Editor edit = preferences.edit();
            editor.applyTo(preferences, edit);
            edit.commit();
        };
        SdkContext attached = sdkContext;
        if (attached != null && attached.serviceManager != null) {
            attached.serviceManager.runSafely(task);
        } else {
            task.run();
        }
    }
}
