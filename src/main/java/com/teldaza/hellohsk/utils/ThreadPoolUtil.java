/*
 * Lazily created shared wrapper around a fixed pool of four worker threads; tasks queue while all
 * four are busy.
 */
package com.teldaza.hellohsk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    private static final int POOL_SIZE = 4;
    private static ThreadPoolUtil threadPoolUtil = null;
    private ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);

    private ThreadPoolUtil() {
    }

    public static ThreadPoolUtil getInstance() {
        if (threadPoolUtil == null) {
            threadPoolUtil = new ThreadPoolUtil();
        }
        return threadPoolUtil;
    }

    public void execute(Runnable run) {
        pool.execute(run);
    }

    /**
     * Keeps the instance, so later execute calls are rejected by the shut-down pool.
     */
    public void shutdown() {
        pool.shutdown();
    }

    public void shutdownNow() {
        // Clears both the pool and the instance, so the next getInstance builds a new pool.
        pool.shutdownNow();
        pool = null;
        threadPoolUtil = null;

    }
}
