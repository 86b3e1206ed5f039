package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadPoolProvider extends DescribedValue<ThreadPoolExecutor>
{
    @Override
    public ThreadPoolExecutor get()
    {
        int cores = Runtime.getRuntime().availableProcessors();

        final int numberThreads = cores + 1;

        // Create a thread pool with an unbounded queue, and allow the number of threads to
        // decrease to 0 when idle.
        final ThreadPoolExecutor executor =
                new ThreadPoolExecutor(numberThreads, numberThreads, 60L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);

        return executor;
    }
}
