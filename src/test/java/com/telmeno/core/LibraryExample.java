/*
 * Starts a local HTTP server that echoes each request's raw query string, puts an ad path into a
 * URL aimed at that server, and fetches the URL through NetWorker's request queue. It pumps the
 * main looper until a response or error arrives or 10 s pass, then prints the URL and the answer.
 */
package com.telmeno.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telmeno.core.base.BaseApplicationProxy;
import com.telmeno.core.base.common.ad.SceneAdPath;
import com.telmeno.core.base.net.NetWorker;
import com.telmeno.core.base.net.UTF8StringRequest;
import com.telmeno.core.statistics.StatisticsUtil;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A caller's use of the library code: the ad path goes into a URL, and NetWorker's queue fetches it from a
 * local server that answers with the query string it got. Run it with README's library example command.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request with no query string is answered with the text "null", through
            // String.valueOf.
            byte[] body = String.valueOf(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // init must run first, because getContext throws IllegalStateException when no
            // application has been given.
            BaseApplicationProxy.init(RuntimeEnvironment.getApplication());
            String url = StatisticsUtil.insertAdPathToUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ad",
                    new SceneAdPath("home", "banner"));
            // One reference receives either the response or the error, whichever listener fires.
            AtomicReference<Object> result = new AtomicReference<>();
            NetWorker.getRequestQueue(BaseApplicationProxy.getContext())
                    .add(new UTF8StringRequest(url, result::set, result::set));
            long deadline = System.currentTimeMillis() + 10_000;
            // The loop idles the main looper so a callback posted there can run, and sleeps
            // briefly so the worker and server threads get time.
            while (result.get() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println("url " + url);
            // This prints null if neither listener fired before the deadline.
            System.out.println("answer " + result.get());
        } finally {
            // Stopping the server in finally frees the port even when the request fails.
            server.stop(0);
        }
    }
}
