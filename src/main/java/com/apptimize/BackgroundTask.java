package com.apptimize;

// Runs a guarded task on the service manager's executor, under the process lock.
class BackgroundTask implements Runnable {
    private final ServiceManager manager;
    private final GuardedTask task;

    BackgroundTask(ServiceManager manager, GuardedTask task) {
        this.manager = manager;
        this.task = task;
    }

    public void run() {
        // Set before runSafely, so the owner id is in place while the task runs.
        manager.ownerThreadId.set(Thread.currentThread().getId());
        manager.runSafely(task);
    }
}
