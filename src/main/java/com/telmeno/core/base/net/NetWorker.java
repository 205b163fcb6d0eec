/*
 * Builds and caches Volley request queues that use a disk cache under the app cache directory and
 * a HurlStack network. getRequestQueue lazily creates one shared queue that uses Volley's default
 * delivery. getRequeQueueRespondInAsyn caches a second queue whose callbacks go through
 * SERIAL_EXECUTOR, which hands them one at a time to a bounded thread pool. Both cached getters
 * are synchronized on the class, so concurrent first calls still create each queue once.
 */
package com.telmeno.core.base.net;

import android.content.Context;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.BasicNetwork;

import java.io.File;
import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.StringDecoder;

public class NetWorker {
    /**
     * 队列维护一个请求池，使用RequestQueue作为缓存和网络调度的类型
     * 这是请求对象在队列中完成或取消请求时跟踪请求的主类，
     * 并将其提供缓存根目录和网络堆栈的抽象接口。
     */
    private static RequestQueue requestQueue;
    private static RequestQueue asyncRequestQueue;
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Sizing follows the processor count: with 4 processors the pool keeps 5 core threads and
     * grows to at most 9.
     */
    private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    private final static int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Threads are named with a fixed decoded prefix plus a counter that starts at 1, so the pool's
     * threads can be told apart in traces.
     */
    private final static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, StringDecoder.decode("") + counter.getAndIncrement());
        }
    };
    /**
     * Bounded to 128 waiting tasks; once it is full and all threads up to the maximum are busy,
     * ThreadPoolExecutor's default policy rejects new work with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<>(128);

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
    /**
     * Threads above the core count are dropped after 1 second idle. In the code shown, only
     * SerialExecutor submits work here.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, sThreadFactory);
    /**
     * Dispatcher thread count for the cached async queue; nothing shown changes it after
     * initialization.
     */
    private static int maxConcurrency = 3;


    private NetWorker() {

    }

    /**
     * Thread count worked example: with 4 processors MAX_POOL_SIZE is 9, max(9, 4) is 9, and
     * min(6, 9) gives 6; with 1 processor MAX_POOL_SIZE is 3, which rises to 4, so the count
     * always stays between 4 and 6.
     */
    private static RequestQueue createRequestQueue(Context context) {
        BasicNetwork network = new BasicNetwork(new HurlStack());
        File path = new File(context.getCacheDir(), StringDecoder.decode(""));

        // 执行一个线程池装载/分发
        RequestQueue queue = new RequestQueue(new DiskBasedCache(path), network,
                Math.min(6, Math.max(MAX_POOL_SIZE, 4)));
        // A Volley queue dispatches nothing until started, so every queue is started before it is
        // handed out.
        queue.start();
        return queue;
    }

    /**
     * 另起返回线程的请求队列 默认返回线程是主线程
     *
     * @param context
     * @return
     */
    public static RequestQueue getAsynRequeQueueRespond(Context context, int maxConcurrency) {
        // Unlike the cached getter, each call builds and starts a new queue with its own
        // dispatcher threads, and maxConcurrency sets how many network threads it runs.
        File path = new File(context.getCacheDir(), StringDecoder.decode(""));
        HttpStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);
        // Listeners for this queue run on pool threads, one after another in delivery order,
        // instead of on the main thread.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(path), network, maxConcurrency,
                new ExecutorDelivery(SERIAL_EXECUTOR));
        queue.start();
        return queue;

    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the queue exists.
     */
    public static synchronized RequestQueue getRequeQueueRespondInAsyn(Context context) {
        if (asyncRequestQueue == null) {
            asyncRequestQueue = getAsynRequeQueueRespond(context, maxConcurrency);
        }
        return asyncRequestQueue;
    }

    /**
     * Same lazy pattern as above; the cache directory comes from the first context passed in.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = createRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Runs submitted tasks strictly in order, one at a time, by queueing them and starting the
     * next only when the current one ends.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        public synchronized void execute(final Runnable r) {
            // The wrapper calls scheduleNext in finally, so the chain keeps moving even if a task
            // throws.
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when nothing is running; otherwise the running task's finally
            // block picks this one up.
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Shares the instance lock with execute. An empty deque leaves active null, so the next
         * execute call restarts the chain.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
