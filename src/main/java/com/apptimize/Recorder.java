package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Runs the view work on the main thread: tasks for the activity in front, tasks for a view, and plain posts.
 */
class Recorder {
    static final String TAG = Recorder.class.getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ActivityMonitor monitor;
    private final ApptimizeSettings.Reporter reporter;
    // the thread running the recorder's scheduled task, if any
    Thread thread;

    Recorder(ActivityMonitor monitor, ApptimizeSettings.Reporter reporter) {
        this.monitor = monitor;
        this.reporter = reporter;
    }

    /** Runs the callback on the main thread with the resumed activity. */
    void schedule(final ActivityCallback callback) {
        handler.post(new BaseRunnable() {
            @Override
            public void run() {
                // The resumed activity is looked up when the post runs, not when scheduled, so the
                // callback gets the one in front then.
                new TaskRunnable(Recorder.this, callback, monitor.getResumedActivity()).run();
            }
        });
    }

    /** Runs the task now if on the main thread, else posts it there. */
    void runDirect(BaseRunnable runnable) {
        // On the main thread the task runs inline, before the caller goes on; from elsewhere it
        // runs later.
        if (AppUtils.isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    ApptimizeSettings.Reporter getReporter() {
        return reporter;
    }

    void beforeSnapshot() {
        Logger.verbose(TAG, Thread.currentThread().getName());
    }

    void beforeApply() {
        Logger.verbose(TAG, Thread.currentThread().getName());
    }

    /**
     * Runs now on the main thread, else through the view's own queue.
     */
    void runForView(View view, Runnable task) {
        if (AppUtils.isMainThread()) {
            task.run();
        } else {
            postForView(view, task);
        }
    }

    void post(Runnable task) {
        handler.post(task);
    }

    void postForView(View view, Runnable task) {
        // A view's handler is null while it is detached; then the recorder's main-thread handler
        // takes the task.
        Handler viewHandler = view.getHandler();
        (viewHandler != null ? viewHandler : handler).post(task);
    }
}
