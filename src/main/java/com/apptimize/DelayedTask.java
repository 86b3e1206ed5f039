package com.apptimize;

import java.util.TimerTask;

class DelayedTask extends TimerTask {
    final LogListener this$0;

    DelayedTask(LogListener outer) {
        super();
        this$0 = outer;
    }

    @Override
    public void run() {
        ThreadDispatcher.dispatch(LogListener.dispatchQueue, new DelayedTaskAction(this));
    }
}
