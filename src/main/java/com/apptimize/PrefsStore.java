/*
 * A single shared instance serves all callers, and attach swaps in the SdkContext that each write
 * consults. Writes made before attach, or while that context has no service manager, run directly
 * on the calling thread. Reads go straight to the preferences. putString and clear hand a
 * PreferenceEditorAction or a PreferencesClearer to the string file, while putBoolean passes a
 * lambda to the boolean file.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, booleans in a file of their own (the hidden keys coincide). Changes run as one
 * read-and-write step, under the SDK's process lock once an {@link SdkContext} is attached.
 */
public class PrefsStore {
    private static final String FILE_NAME = "";
    private static final String BOOLEAN_FILE_NAME = FILE_NAME + "_booleans";
    private static final PrefsStore instance = new PrefsStore();
    /**
     * Volatile so that a write on any thread sees the context set by attach; each write reads it
     * once into a local.
     */
    private volatile SdkContext sdkContext;

    public static PrefsStore getInstance() { return instance; }

    public static void attach(SdkContext context) { instance.sdkContext = context; }

    private SharedPreferences preferences(Context context, String fileName) {
        // Goes through the application context, so any Context a caller passes opens the same
        // app-private file.
        return context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return preferences(context, FILE_NAME).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        execute(context, new PreferenceEditorAction(this, key, value));
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context, BOOLEAN_FILE_NAME).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, final String key, final boolean value) {
        execute(preferences(context, BOOLEAN_FILE_NAME), (preferences, editor) -> editor.putBoolean(key, value));
    }

    public void clear(Context context) {
        execute(context, new PreferencesClearer(this));
    }

    public void execute(Context context, final PreferenceEditor editor) {
        execute(preferences(context, FILE_NAME), editor);
    }

    private void execute(final SharedPreferences preferences, final PreferenceEditor editor) {
        GuardedTask task = () -> {
            SharedPreferences.Editor edit = preferences.edit();
            editor.applyTo(preferences, edit);
            // commit writes synchronously, so the change is stored before the task returns and
            // inside runSafely when that wraps it.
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
