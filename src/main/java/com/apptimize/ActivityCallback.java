package com.apptimize;

import android.app.Activity;

abstract class ActivityCallback {
    public void handle(Activity activity) {}
    public void run(Activity activity) {}
    public void execute(Activity activity) {}
}
