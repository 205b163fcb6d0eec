/*
 * Holds a lazily created singleton, which in turn lazily creates one default ThreadPoolProxy sized
 * from the CPU core count. The proxy waits until the first execute to build its
 * ThreadPoolExecutor, then reuses it. All pools share one thread factory that names threads with a
 * decoded name plus a running number. When 128 tasks are queued and the pool is at its maximum,
 * the oldest queued task is dropped to admit the new one.
 */
package com.telmeno.core.base.utils.thread;

import androidx.annotation.NonNull;

import com.telmeno.core.base.utils.device.Machine;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.StringDecoder;

public class WorkThreadManager {
    private static volatile WorkThreadManager instance;
    private final static ThreadFactory threadFactory = new ThreadFactory() {
        // Shared by every pool, so thread numbers keep rising across pools, starting at 1.
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, StringDecoder.decode("") + counter.getAndIncrement());
        }
    };

    private WorkThreadManager() {
    }

    public static WorkThreadManager getInstance() {
        if (null == instance) {
            synchronized (WorkThreadManager.class) {
                // Double-checked locking on the volatile field creates a single instance even when
                // first calls come in at the same time.
                if (null == instance) {
                    instance = new WorkThreadManager();
                }
            }

        }
        return instance;
    }


    public static class ThreadPoolProxy {
        private volatile ThreadPoolExecutor executor;
        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveTime;

        ThreadPoolProxy(int corePoolSize, int maxPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        /**
         * remove only takes tasks still waiting in the queue, so one that is already running keeps
         * going. Nothing happens before the first execute or after shutdown.
         */
        public synchronized void cancel(Runnable runnable) {
            if (runnable != null && executor != null) {
                if (!executor.isShutdown() && !executor.isTerminated()) {
                    executor.remove(runnable);
                }
            }
        }

        public synchronized void execute(Runnable r) {
            // The executor is created under this method's lock, so concurrent first calls build
            // only one; the sizes given to the constructor are used from then on.
            if (executor == null) {
                /*
                 * 1. corePoolSize:核心线程的数量，当前线程池的数量 < 核心线程数量时，若有新的任务过来，不管有没有空闲的线程都会新建线程处理异步任务
                 * 2. maximumPoolSize 最大线程数量，当前线程池的数量 >= 核心线程数量时，且任务队列已满时，就会新建一个临时线程去处理异步任务
                 * 3. keepAliveTime 临时线程处理完任务后的存活时间
                 * 4. unit keepAliveTime 的时间单位
                 */
                executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(128), threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
            }
            executor.execute(r);
        }
    }


    /**
     * Zero-length array used only as the monitor for createDefaultPool.
     */
    private final Byte[] lock = new Byte[0];
    private volatile ThreadPoolProxy defaultPool; // 单例线程池

    public ThreadPoolProxy createDefaultPool() {
        if (null == defaultPool) {
            synchronized (lock) {
                if (null == defaultPool) {
                    //双重校验锁，防止并发安全问题
                    int cpuCount = Machine.getNumberOfCPUCores();
                    // With 4 cores this gives 5 core threads and up to 9 threads in all, with
                    // extra threads idling 30,000 ms before they end.
                    defaultPool = new ThreadPoolProxy(cpuCount + 1, cpuCount * 2 + 1, 1000L * 30);
                }
            }

        }
        // Every call returns the same proxy once it is created.
        return defaultPool;
    }

}
