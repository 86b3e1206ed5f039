package com.apptimize;

import android.view.ViewGroup;

class ViewGroupChecker {
    static boolean isSupported(ViewGroup group) { return false; }
}
