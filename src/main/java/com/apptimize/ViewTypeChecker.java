package com.apptimize;

import android.view.View;

class ViewTypeChecker {
    ViewTypeChecker(SdkSettings settings) {
    }
    static boolean isTrackedGroup(View view) { return false; }
}
