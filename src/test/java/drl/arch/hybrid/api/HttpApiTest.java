/*
 * Checks the page's okhttp bridge API against a real HTTP server on the loopback address, started
 * fresh for each test. Each test opens the page through PageRun and sends request descriptions
 * built as JSON. It then reads what the server saw, which is echoed back, or how often it was hit,
 * counted in atomics the handlers bump on the server's threads. The tests cover methods, bodies
 * and headers, a single retry after a 401, repeated 503 answers and a connection closed with
 * nothing sent.
 */
package drl.arch.hybrid.api;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.auth.AccountManager;
import com.quavovo.bean.account.AccountItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import drl.arch.hybrid.PageRun;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    private HttpServer server;
    private String base;
    /**
     * Hits on /down; it is bumped on the server's thread and read by the test, hence atomic.
     */
    private final AtomicInteger failures = new AtomicInteger();
    /**
     * Hits on /auth, counted the same way.
     */
    private final AtomicInteger authCalls = new AtomicInteger();

    /** A loopback server: /echo answers with what it got, /auth wants a token, /down always fails. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            JSONObject got = new JSONObject();
            got.put("method", ex.getRequestMethod());
            got.put("body", read(ex.getRequestBody()));
            // Null when the request carried no X-Test header.
            got.put("test", ex.getRequestHeaders().getFirst("X-Test"));
            send(ex, 200, got.toJSONString());
        });
        server.createContext("/auth", ex -> {
            authCalls.incrementAndGet();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Only Bearer new is accepted; any other or missing Authorization header gets a 401
            // with an empty object.
            if ("Bearer new".equals(auth)) {
                send(ex, 200, "{\"user\":\"ok\"}");
            } else {
                send(ex, 401, "{}");
            }
        });
        // Closes the exchange without sending headers, so the client sees the connection end with
        // no response.
        server.createContext("/drop", HttpExchange::close);
        server.createContext("/down", ex -> {
            failures.incrementAndGet();
            send(ex, 503, "{}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, even if an exchange is still open.
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // For a non-empty buffer read returns at least one byte or -1 at end of stream, so the
        // loop ends only at the end of the body.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The bodies here are never empty; for this server a length of 0 would mean a chunked
        // body.
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private String request(String url, String method, String body, String header) {
        // url and method are quoted as given, while body and header go in raw and must already be
        // JSON; a null leaves its key out. For example, ("u", "GET", null, "{}") gives
        // {"url":"u","method":"GET","header":{}}.
        return "{\"url\":\"" + url + "\",\"method\":\"" + method + "\""
                + (body == null ? "" : ",\"body\":" + body) + (header == null ? "" : ",\"header\":" + header) + "}";
    }

    /** Each method reaches the server as sent, with its body and headers, and the page gets the server's body. */
    @Test
    public void requestsAnsweredWithServerBody() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        // The reply's result holds the echoed object, so the header reached the server under its
        // own name.
        JSONObject got = page.call("okhttp", "asynPost", request(base + "/echo", "GET", null, "{\"X-Test\":\"t1\"}")).getJSONObject("result");
        assertEquals("GET", got.getString("method"));
        assertEquals("t1", got.getString("test"));

        got = page.call("okhttp", "asynPost", request(base + "/echo", "POST", "{\"a\":\"1\"}", null)).getJSONObject("result");
        assertEquals("POST", got.getString("method"));
        // A JSON body arrives form-style, hence the check for a=1 instead of the JSON text.
        assertTrue(got.getString("body"), got.getString("body").contains("a=1"));

        for (String method : new String[]{"POST", "PUT", "PATCH"}) {
            got = page.call("okhttp", "asynPost", request(base + "/echo", method, null, null)).getJSONObject("result");
            assertEquals(method, got.getString("method"));
            // With no body given, these methods reach the server with an empty body.
            assertEquals("", got.getString("body"));
        }
        assertEquals("DELETE", page.call("okhttp", "asynPost", request(base + "/echo", "DELETE", null, null))
                .getJSONObject("result").getString("method"));
        got = page.call("okhttp", "asynPost", request(base + "/echo", "DELETE", "{\"a\":\"1\"}", null)).getJSONObject("result");
        assertEquals("DELETE", got.getString("method"));
        assertTrue(got.getString("body"), got.getString("body").contains("a=1"));
        JSONObject head = page.call("okhttp", "asynPost", request(base + "/echo", "HEAD", null, null));
        // HEAD is checked only for the success code 1, since an answer to HEAD has no body to
        // echo.
        assertEquals(1, head.getIntValue("code"));
    }

    /** A 401 is retried once with the refreshed token; a 5xx is answered from its record for the next call. */
    @Test
    public void unauthorizedRetryAndServerErrorCache() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        AccountItem account = new AccountItem();
        account.setMobile("13800000000");
        account.setAccess("new");
        // setAccountItem is private, so reflection is used to put an account with access token new
        // in place.
        Method set = AccountManager.class.getDeclaredMethod("setAccountItem", AccountItem.class);
        set.setAccessible(true);
        set.invoke(AccountManager.getInstance(), account);
        assertEquals("ok", page.call("okhttp", "asynPost", request(base + "/auth", "GET", null, null))
                .getJSONObject("result").getString("user"));
        // The reply is ok, yet /auth was hit twice, so exactly one rejected attempt came before
        // the accepted one.
        assertEquals(2, authCalls.get());

        // calls take turns on two workers, each keeping its own record: the third is answered from it
        for (int i = 0; i < 3; i++) {
            JSONObject reply = page.call("okhttp", "asynPost", request(base + "/down", "GET", null, null));
            // Code 0 marks a failed call; msg is a JSON string whose httpcode is the server's 503.
            assertEquals(0, reply.getIntValue("code"));
            assertEquals(503, JSON.parseObject(reply.getString("msg")).getIntValue("httpcode"));
        }
        // Three calls but only two hits: one of the three 503 answers came from a stored record
        // without reaching the server.
        assertEquals(2, failures.get());
    }

    /** A connection closed with no answer still answers the page, with a failure. */
    @Test
    public void droppedConnectionIsAnsweredAsAFailure() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        JSONObject reply = page.call("okhttp", "asynPost", request(base + "/drop", "GET", null, null));
        assertEquals(0, reply.getIntValue("code"));
        // The failure message includes the requested URL, checked here by its /drop path.
        assertTrue(reply.getString("msg"), reply.getString("msg").contains("/drop"));
    }
}
