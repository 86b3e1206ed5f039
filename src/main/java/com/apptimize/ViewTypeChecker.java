package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tells which containers give their children a tag of their own (tracked by ViewTagScanner).
 */
class ViewTypeChecker {
    ViewTypeChecker(SdkSettings settings) {
    }

    /**
     * The instanceof test guards the cast; views that are not containers return false without
     * reflection.
     */
    static boolean isTrackedGroup(View view) {
        return view instanceof ViewGroup && ViewGroupChecker.isSupported((ViewGroup) view);
    }
}
