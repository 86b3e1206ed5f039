package com.apptimize;


class DestroyHook extends HookCallback {
    DestroyHook(LifecycleHookLoader loader) {
    }
}
