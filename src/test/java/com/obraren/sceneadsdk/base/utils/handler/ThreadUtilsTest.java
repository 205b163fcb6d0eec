/*
 * Drives ThreadUtils on Robolectric's paused main looper and on its worker looper, recording each
 * task's name in a list so the run order can be asserted. The last test queues tasks straight onto
 * AsyncExecutor's single thread and cancels one of them through ThreadUtils.
 */
package com.obraren.sceneadsdk.base.utils.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    /**
     * A CopyOnWriteArrayList, because worker and executor threads append to it while the test
     * thread reads it.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    private Runnable record(String name) {
        return () -> ran.add(name);
    }

    @Test
    public void runsOnMainAtOncePostedAndDelayed() {
        ThreadUtils.runOnMain(record("posted"));
        // Passed false, this runs the task before it returns, as the first assert shows; the other
        // tasks wait for the main looper.
        ThreadUtils.runOnMainThread(record("at once"), false);
        ThreadUtils.postDelayedOnMain(record("delayed"), 1000);
        Runnable removed = record("removed");
        ThreadUtils.postDelayedOnMain(removed, 1000);
        // It is removed before the looper runs, so "removed" never appears, even after the full
        // second below.
        ThreadUtils.removeMainCallbacks(removed);
        assertEquals(List.of("at once"), ran);

        // idle runs only tasks that are already due, so the 1000 ms task still waits.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("at once", "posted"), ran);
        // Moving the clock on by 1 s makes the delayed task due; the removed one stays absent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("at once", "posted", "delayed"), ran);
    }

    @Test
    public void postsDelayedOnTheWorker() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        AtomicReference<Looper> worker = new AtomicReference<>();
        // The zero-delay task saves the worker's looper so the test can later move that looper's
        // clock forward.
        ThreadUtils.postDelayedOnWorker(() -> {
            worker.set(Looper.myLooper());
            started.countDown();
        }, 0);
        ThreadUtils.postDelayedOnWorker(record("delayed"), 500);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // The worker uses its own looper, not the main one.
        assertNotSame(Looper.getMainLooper(), worker.get());
        // The 500 ms task has not run yet, as the empty list shows.
        assertEquals(List.of(), ran);
        // Moving the worker looper's clock on by 500 ms makes the delayed task due, and it runs.
        shadowOf(worker.get()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("delayed"), ran);
    }

    @Test
    public void cancelledThroughAsyncExecutorBeforeItRuns() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // This task blocks the single executor thread until release, so the next two tasks stay
        // queued and can still be removed.
        AsyncExecutor.EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        Runnable cancelled = record("cancelled");
        AsyncExecutor.EXECUTOR.execute(cancelled);
        AsyncExecutor.EXECUTOR.execute(done::countDown);

        // It is removed while still queued. The null call checks that cancelCallbacks accepts null
        // without throwing.
        ThreadUtils.cancelCallbacks(cancelled);
        ThreadUtils.cancelCallbacks(null);
        release.countDown();
        // done is queued behind the cancelled task, so once it fires the cancelled task would
        // already have run had it still been in the queue.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(), ran);
    }
}
