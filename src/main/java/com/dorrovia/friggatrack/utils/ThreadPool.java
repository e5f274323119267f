/*
 * Holds one cached executor behind a lazily created singleton. Tasks run on idle threads that are
 * reused, or on new threads with no upper bound.
 */
package com.dorrovia.friggatrack.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker pool for the Bluetooth printer. After stopThreadPool the next getInstantiation
 * makes a new pool.
 */
public class ThreadPool {

    private static ThreadPool threadPool;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstantiation() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }

    public void stopThreadPool() {
        executor.shutdown();
        synchronized (ThreadPool.class) {
            // Only the current pool clears the singleton, so stopping an old instance never drops
            // a newer one.
            if (threadPool == this) {
                threadPool = null;
            }
        }
    }
}
