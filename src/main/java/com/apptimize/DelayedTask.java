/*
 * Timer task that, when fired, posts a DelayedTaskAction wrapping itself onto LogListener's
 * dispatch queue rather than doing the work on the timer thread.
 */
package com.apptimize;

import java.util.TimerTask;

class DelayedTask extends TimerTask {
    final LogListener listener;

    DelayedTask(LogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        ThreadDispatcher.dispatch(LogListener.dispatchQueue, new DelayedTaskAction(this));
    }
}
