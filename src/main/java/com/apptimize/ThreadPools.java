package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

class ThreadPools {
    static ExecutorService executor;
    static ScheduledExecutorService SCHEDULER;
}
