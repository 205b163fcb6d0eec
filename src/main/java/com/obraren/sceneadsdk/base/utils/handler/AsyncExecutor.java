/*
 * Keeps one pool with a single thread and an unbounded queue, so submitted tasks run one at a time
 * in the order they were submitted.
 */
package com.obraren.sceneadsdk.base.utils.handler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务执行器：任务依次在一个后台线程上执行
 */
public class AsyncExecutor {

    static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * 取消尚未开始执行的任务
     */
    public static void cancel(Runnable runnable) {
        // This only finds a task that is still queued as that same Runnable object; a task already
        // running is not stopped.
        EXECUTOR.remove(runnable);
    }
}
