/*
 * Runs each task on one shared cached pool, which reuses idle threads and starts new ones as
 * needed, so tasks can run in parallel.
 */
package com.telmeno.core.base.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共用的缓存线程池
 */
public class CommonCachedExecutors {

    private static final ExecutorService CACHED_EXECUTOR = Executors.newCachedThreadPool();

    public static void runInThread(Runnable runnable) {
        CACHED_EXECUTOR.execute(runnable);
    }
}
