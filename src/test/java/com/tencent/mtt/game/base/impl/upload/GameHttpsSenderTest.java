/*
 * Sends GameHttpsSender requests to a loopback HttpServer and checks which HttpCallback method
 * each request reaches, with what error code. The endpoints answer with a JSON body, with status
 * 500, or with nothing. A raw socket also stands in for a server that drops the TLS handshake.
 * Callbacks run on other threads, so results go into a concurrent map keyed by
 * String.valueOf(url), and a latch counts one outcome per request.
 */
package com.tencent.mtt.game.base.impl.upload;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.base.net.GameHttpsRequest;
import com.tencent.mtt.game.base.net.GameHttpsResponse;
import com.tencent.mtt.game.base.net.HttpCallback;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameHttpsSenderTest {
    private HttpServer server;
    private String base;
    /**
     * Counts requests to /error; the test expects 2, one first try and one retry.
     */
    private final AtomicInteger errorHits = new AtomicInteger();
    /**
     * Written on a server executor thread and read on the test thread after the latch, hence
     * volatile.
     */
    private volatile String received;
    private final Map<String, String> results = new ConcurrentHashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        GameSystemImpl.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the OS pick a free port; base is built from the address actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] body = "{\"rsp\":{\"iResult\":0,\"order\":\"o1\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/error", exchange -> {
            errorHits.incrementAndGet();
            // A length of -1 tells HttpExchange that no response body follows.
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            try {
                // Holds the exchange for 3 seconds and then closes it with no response; the test
                // expects this to end in -2004.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        // A cached pool serves each exchange on its own thread, so the sleeping /slow handler does
        // not delay the other endpoints.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private GameHttpsRequest request(final String url, final CountDownLatch done) throws Exception {
        // With a null url the request keeps its own getUrl; the first test sets the game.pay.url
        // system property before sending such a request and expects it to reach /pay.
        GameHttpsRequest request = url == null ? new GameHttpsRequest() : new GameHttpsRequest() {
            @Override
            public String getUrl() {
                return url;
            }
        };
        request.setData(new JSONObject().put("func", "createOrder"));
        // Each of the three outcomes records one string and counts the latch down once, so the
        // latch needs one count per request whatever the outcome.
        request.setCallback(new HttpCallback() {
            public void onRequestSuccess(GameHttpsRequest req, GameHttpsResponse resp) {
                results.put(String.valueOf(url), "success " + resp.get("rsp"));
                done.countDown();
            }
            public void onRequestFailed(GameHttpsRequest req) {
                results.put(String.valueOf(url), "failed " + req.getErrorCode());
                done.countDown();
            }
            public void onRequestRetry(GameHttpsRequest req) {
                results.put(String.valueOf(url), "retry " + req.getErrorCode());
                done.countDown();
            }
        });
        return request;
    }

    @Test
    public void postsTheDataAndDecodesTheReply() throws Exception {
        // The property is JVM-wide and stays set after this test.
        System.setProperty("game.pay.url", base + "/pay");
        CountDownLatch done = new CountDownLatch(1);
        assertTrue(GameHttpsSender.send(request(null, done)));
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals("{\"func\":\"createOrder\"}", received);
        assertEquals("success {\"iResult\":0,\"order\":\"o1\"}", results.get("null"));
    }

    @Test
    public void failuresCarryTheirCodesAfterOneRetry() throws Exception {
        // A request with no data and no callback is refused synchronously: send returns false and
        // the code -1002 is set before it returns.
        GameHttpsRequest empty = new GameHttpsRequest();
        assertFalse(GameHttpsSender.send(empty));
        assertEquals(-1002, empty.getErrorCode());

        // a peer that closes the connection during the TLS handshake
        final ServerSocket tls = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        // Each connection reads one byte, which is the start of the client's handshake, then
        // closes, so the TLS handshake always fails; the loop ends when tls.close() makes accept
        // throw.
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = tls.accept();
                    s.getInputStream().read();
                    s.close();
                }
            } catch (Exception e) {
            }
        }).start();
        // The four cases are an HTTP 500, a peer that never answers, a host under the reserved
        // .invalid domain that cannot resolve, and a dropped TLS handshake.
        String[] urls = {base + "/error", base + "/slow", "http://no-such-host.invalid/",
                "https://" + server.getAddress().getHostString() + ":" + tls.getLocalPort() + "/"};
        CountDownLatch done = new CountDownLatch(urls.length);
        for (String url : urls)
            GameHttpsSender.send(request(url, done));
        // One latch count per URL, so all four callbacks must arrive within 40 seconds.
        assertTrue(done.await(40, TimeUnit.SECONDS));
        tls.close();
        assertEquals("failed -2001", results.get(urls[0]));
        // Two hits on /error show the 500 was retried once before onRequestFailed reported -2001.
        assertEquals(2, errorHits.get());
        assertEquals("failed -2004", results.get(urls[1]));
        assertEquals("failed -2002", results.get(urls[2]));
        // Unlike the other failures, the handshake failure is expected to reach onRequestRetry,
        // with -2007.
        assertEquals("retry -2007", results.get(urls[3]));
    }
}
