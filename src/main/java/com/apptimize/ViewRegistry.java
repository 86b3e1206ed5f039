package com.apptimize;

import android.view.View;

class ViewRegistry {
    ViewRegistry(ViewTrackerManager manager, ClassLoader classLoader, SdkSettings settings) {
    }
    void inspect(View view) {}
    static boolean handles(View view) { return false; }
}
