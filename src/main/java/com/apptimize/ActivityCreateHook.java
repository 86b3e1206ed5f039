package com.apptimize;


class ActivityCreateHook extends HookCallback {
    ActivityCreateHook(LifecycleHookLoader loader) {
    }
}
