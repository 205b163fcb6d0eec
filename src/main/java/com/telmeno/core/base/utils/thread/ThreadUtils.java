/*
 * Offers three ways to run work: at once on a shared cached pool, delayed on one lazily started
 * background HandlerThread, or on the main thread through a Handler on the main Looper. Both
 * handlers are created on first use and kept in static fields. The remove methods therefore act
 * only after the matching run method has created its handler, and null runnables are ignored
 * everywhere.
 */
package com.telmeno.core.base.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import unnamed.StringDecoder;

public class ThreadUtils
{
    private static Handler uiHandler = null;
    private static Handler workHandler = null;
    private static HandlerThread workThread;

    public static void runInGlobalWorkThread(Runnable runnable)
    {
        if (null == runnable) {
            return;
        }
        // Runnables passed here go to CommonCachedExecutors, so removeFromGlobalWorkThread cannot
        // cancel them.
        CommonCachedExecutors.runInThread(runnable);
    }

    /**
     * Static synchronized locks ThreadUtils.class, the same monitor runInUIThread uses, and both
     * check for null inside it, so at most one UI handler is created.
     */
    private static synchronized void initUiHandler() {
        if (null == uiHandler) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void runInUIThreadDelayed(Runnable runnable, long delay) {
        if (null == runnable) {
            return;
        }
        initUiHandler();
        // delay is in milliseconds.
        uiHandler.postDelayed(runnable, delay);
    }

    public static void runInGlobalWorkThreadDelay(Runnable runnable, long delay) {
        if (null == runnable) {
            return;
        }
        initWorkHandler();
        workHandler.postDelayed(runnable, delay);
    }

    /**
     * Double-checked creation starts the work thread once. All delayed work then runs one task at
     * a time on that single thread.
     */
    private static void initWorkHandler() {
        if (workHandler == null) {
            synchronized (ThreadUtils.class) {
                if (workHandler == null) {
                    workThread = new HandlerThread(StringDecoder.decode(""));
                    workThread.start();
                    workHandler = new Handler(workThread.getLooper());
                }
            }
        }
    }

    public static void removeFromGlobalWorkThread(Runnable runnable) {
        // Only pending posts are removed; a task that is already running is not stopped.
        if (null != runnable && null != workHandler) {
            workHandler.removeCallbacks(runnable);
        }

    }

    public static void removeFromUiThread(Runnable runnable) {
        if (null != runnable && null != uiHandler) {
            uiHandler.removeCallbacks(runnable);
        }

    }

    public static void runInUIThread(Runnable runnable) {
        // Defaults to posting, so even on the main thread the runnable runs later rather than
        // inline.
        ThreadUtils.runInUIThread(runnable, true);
    }

    public static void runInUIThread(Runnable runnable, boolean postFirst)
    {
        if (null == runnable) {
            return;
        }

        if (null == uiHandler)
        {
            synchronized (ThreadUtils.class)
            {
                if (null == uiHandler) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        // Runs inline only when called on the main thread with postFirst false; otherwise it is
        // queued behind pending main-thread messages.
        if (Looper.myLooper() == Looper.getMainLooper() && !postFirst) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

}
