package com.apptimize.example;

import android.app.Application;
import android.content.Context;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

import java.io.File;

/** The example app: starts the SDK with its key, pointed at the server host it is given. */
public class ExampleApp extends Application {
    /**
     * Passed to setup as is.
     */
    static final String APP_KEY = "ExampleAppKey";
    /** The server the SDK talks to; set by the launcher to the stubs/ server before the app starts. */
    static String serverHost;

    @Override
    public void onCreate() {
        super.onCreate();
        ApptimizeOptions options = new ApptimizeOptions();
        // Read when the app is created, so the launcher must set serverHost before Robolectric
        // builds the app.
        options.setServerHost(serverHost);
        // Only the first call counts: setup returns at once once a core exists.
        Apptimize.setup(this, APP_KEY, options);
    }

    // The SDK's hidden names are empty here: it asks for the activity manager under the service name ""
    // and for its database file under the name "", which Android refuses; this app serves both.
    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name.isEmpty() ? Context.ACTIVITY_SERVICE : name);
    }

    @Override
    public File getDatabasePath(String name) {
        // A name other than the empty one keeps Android's usual database location.
        return name.isEmpty() ? new File(getCacheDir(), getPackageName()) : super.getDatabasePath(name);
    }
}
