package com.apptimize;


class StringResultListener implements PreferenceEditor {
    StringResultListener(String key) {
    }
}
