/*
 * Checks ThreadUtils' scheduling helpers for the UI thread, for a shared work thread with a
 * looper, and for a cached pool. Each task appends its name to ran, so the list shows which tasks
 * ran and in what order. The UI test drives Robolectric's paused main looper by hand. The
 * work-thread test waits on a latch to learn that thread's looper and then advances that looper's
 * clock.
 */
package com.telmeno.core.base.utils.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    private final List<String> ran = new ArrayList<>();

    private Runnable record(String name) {
        return () -> ran.add(name);
    }

    @Test
    public void runsOnTheUiThreadAtOncePostedAndDelayed() {
        ThreadUtils.runInUIThread(record("posted"));
        // The false argument is expected to run the task right away on the calling main thread, so
        // "at once" is recorded before the task posted earlier.
        ThreadUtils.runInUIThread(record("at once"), false);
        ThreadUtils.runInUIThreadDelayed(record("delayed"), 1000);
        Runnable removed = record("removed");
        ThreadUtils.runInUIThreadDelayed(removed, 1000);
        ThreadUtils.removeFromUiThread(removed);
        // A null task is expected to be ignored rather than throw or post anything.
        ThreadUtils.runInUIThread(null);
        assertEquals(List.of("at once"), ran);

        // idle runs only tasks that are already due; idleFor then advances the clock by the 1000
        // ms delay, and only "delayed" runs because "removed" was taken off the queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("at once", "posted"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("at once", "posted", "delayed"), ran);
    }

    @Test
    public void runsOnTheSharedWorkThreadDelayedAndRemoved() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Looper> workLooper = new AtomicReference<>();
        ThreadUtils.runInGlobalWorkThreadDelay(() -> {
            workLooper.set(Looper.myLooper());
            done.countDown();
        }, 0);
        Runnable removed = record("removed");
        ThreadUtils.runInGlobalWorkThreadDelay(removed, 500);
        ThreadUtils.removeFromGlobalWorkThread(removed);
        ThreadUtils.runInGlobalWorkThreadDelay(record("delayed"), 500);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper(), workLooper.get());
        // Advancing the work looper by the 500 ms delay runs "delayed"; "removed" was cancelled
        // before it was due and never runs.
        shadowOf(workLooper.get()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("delayed"), ran);
    }

    @Test
    public void runInGlobalWorkThreadUsesTheCachedPool() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Thread> thread = new AtomicReference<>();
        ThreadUtils.runInGlobalWorkThread(() -> {
            thread.set(Thread.currentThread());
            done.countDown();
        });
        // A null task is expected to be ignored by the pool as well.
        ThreadUtils.runInGlobalWorkThread(null);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), thread.get());
    }
}
