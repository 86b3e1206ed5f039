package com.apptimize;


class ApiBridge {
    static String LOG_TAG;
    EventRecorder eventRecorder;
}
