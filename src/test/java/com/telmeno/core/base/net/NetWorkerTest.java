/*
 * Runs NetWorker's two Volley request queues against a local HTTP server, which is started before
 * each test and stopped after it. The server answers /hello with "hello " plus the request method,
 * so the body shows which method reached it. getRequestQueue is expected to give the same queue on
 * repeat calls and to deliver on the main looper, which the test must pump by hand.
 * getRequeQueueRespondInAsyn is expected to give a separate cached queue whose callbacks run on
 * another thread, so a latch is enough to wait for it.
 */
package com.telmeno.core.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkerTest {

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the real port is read back after start to
        // build url; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = ("hello " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            // Announcing the exact byte count sends a fixed-length body, so the client knows the
            // response is complete once these bytes arrive.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void mainThreadQueueFetchesATextBody() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RequestQueue queue = NetWorker.getRequestQueue(context);
        // The same context is expected to give the same cached queue, not a new one per call.
        assertSame(queue, NetWorker.getRequestQueue(context));

        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Thread> deliveredOn = new AtomicReference<>();
        // Success and error both fill result, so the loop below ends on either; an error object
        // would then fail the equality check.
        queue.add(new UTF8StringRequest(url, body -> {
            deliveredOn.set(Thread.currentThread());
            result.set(body);
        }, result::set));
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Robolectric's paused main looper runs posted callbacks only when idled, so the loop
        // idles it while the network thread works, sleeps to give that thread time, and stops at
        // the 10-second deadline instead of hanging.
        while (result.get() == null && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("hello GET", result.get());
        assertSame(Looper.getMainLooper().getThread(), deliveredOn.get());
    }

    @Test
    public void serialExecutorQueueDeliversOffTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RequestQueue queue = NetWorker.getRequeQueueRespondInAsyn(context);
        assertSame(queue, NetWorker.getRequeQueueRespondInAsyn(context));
        // The two queues must differ because they deliver on different threads.
        assertNotSame(queue, NetWorker.getRequestQueue(context));

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Thread> deliveredOn = new AtomicReference<>();
        queue.add(new UTF8StringRequest(com.android.volley.Request.Method.POST, url, body -> {
            deliveredOn.set(Thread.currentThread());
            result.set(body);
            done.countDown();
        }, error -> {
            result.set(error);
            done.countDown();
        }));
        // Nothing pumps the main looper here, so a response delivered there would never arrive and
        // the await would time out.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("hello POST", result.get());
        assertNotSame(Looper.getMainLooper().getThread(), deliveredOn.get());
    }
}
