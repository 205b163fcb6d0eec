/*
 * Lazily creates a main-thread Handler and a single background HandlerThread, then posts Runnables
 * to them either immediately or after a delay. Both handlers are created under the ThreadUtils
 * class lock, so concurrent first calls still produce one instance each. Every public method
 * ignores a null Runnable.
 */
package com.obraren.sceneadsdk.base.utils.handler;

import shared.strings.codec.StringDecoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 线程工具类
 */
public class ThreadUtils {

    private static Handler mainHandler = null;

    /**
     * 单个线程的handler
     */
    private static Handler workerHandler = null;
    /**
     * 单个工作线程
     */
    private static HandlerThread workerThread = null;

    private static synchronized void initMainHandler() {

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Double-checked creation: the outer check skips locking once the worker exists, and the
     * thread is started before its Looper is read, because getLooper needs a started thread.
     */
    private static void initWorkerHandler() {

        if (workerHandler == null) {
            synchronized (ThreadUtils.class) {
                if (workerHandler == null) {
                    workerThread = new HandlerThread(StringDecoder.decode(""));
                    workerThread.start();
                    workerHandler = new Handler(workerThread.getLooper());
                }
            }
        }
    }

    /**
     * 把Runnable从主线程的队列中移除。如果runnable尚未执行，则不执行runnable
     */
    public static void removeMainCallbacks(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // Only the main handler is searched; Runnables posted to the worker are not removed here,
        // and before the main handler exists there is nothing to cancel.
        Handler handler = mainHandler;
        if (handler != null) {
            // 取消回调
            handler.removeCallbacks(runnable);
        }
    }

    public static void cancelCallbacks(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        AsyncExecutor.cancel(runnable);
    }

    /**
     * All worker tasks run one at a time on the single worker thread in due-time order, so a long
     * task delays the ones after it.
     */
    public static void postDelayedOnWorker(final Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }

        initWorkerHandler();
        workerHandler.postDelayed(runnable, delay);
    }

    /**
     * 主线程运行
     */
    public static void runOnMain(final Runnable runnable) {
        runOnMainThread(runnable, true);
    }

    public static void runOnMainThread(final Runnable runnable, boolean post) {
        if (runnable == null) return;

        if (mainHandler == null) {
            synchronized (ThreadUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        // Runs inline only when already on the main thread and post is false; runOnMain always
        // passes true, so even main-thread callers are queued behind pending messages.
        if (Looper.myLooper() == Looper.getMainLooper() && !post) {
            runnable.run();
        }else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 主线程延迟运行
     */
    public static void postDelayedOnMain(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }

        initMainHandler();
        mainHandler.postDelayed(runnable, delayMillis);

    }
}
