/*
 * Opens HybridWebActivity on a URL under Robolectric, finds its WebView and injects bridge
 * messages by calling the chrome client's onJsPrompt as page script would. RecordingWebView
 * shadows every WebView's loadUrl into one static list, so whatever native code sends back is read
 * from that list: messages() parses the _handleMessageFromNative calls, and replies() and events()
 * filter them by responseId or handlerName. LOADED is never cleared here; callers clear it between
 * pages. Server is a separate loopback HTTP server whose files, hits and failures maps tests fill
 * and read from any thread.
 */
package drl.arch.hybrid.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.sun.net.httpserver.HttpServer;

import drl.arch.hybrid.ui.HybridWebActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test helper: a page in the app's web container. Bridge calls go in through the engine's chrome
 * client as the WebView sends them; every javascript: URL the WebView is given is kept. Also a
 * loopback server of the test's own that serves the files it is given.
 */
public final class WebPage {
    /** Keeps every URL the WebView loads (the bridge's replies and events are javascript: URLs). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Shared by every WebView in the process; every read and write synchronizes on the list
         * itself, since waits poll it while loads are recorded.
         */
        public static final List<String> LOADED = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            synchronized (LOADED) {
                LOADED.add(url);
            }
            // Calling super keeps ShadowWebView's own last-URL tracking, which other tests read
            // through getLastLoadedUrl.
            super.loadUrl(url);
        }
    }

    public final ActivityController<? extends Activity> controller;
    public final WebView webView;

    private WebPage(ActivityController<? extends Activity> controller) {
        this.controller = controller;
        // If the layout holds no WebView, webView is null and call() fails with a
        // NullPointerException.
        this.webView = find(controller.get().getWindow().getDecorView());
    }

    /** Starts the app (terms agreed) and opens the web container on the url. */
    public static WebPage open(String url) {
        Lite.appInterface.acceptTermsOfService();
        AppRun.launch();
        Intent intent = new Intent(Lite.getContext(), HybridWebActivity.class).putExtra(Keys.KEY_URL, url);
        // setup() runs create, start, resume and makes the activity visible, so the page has been
        // handed its URL before open returns.
        return new WebPage(Robolectric.buildActivity(HybridWebActivity.class, intent).setup());
    }

    public Activity activity() {
        return controller.get();
    }

    /**
     * Depth-first in child order; the first WebView found wins.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends QuickHybridJSBridge://api:port/method?json through the chrome client's onJsPrompt. */
    public void call(String api, int port, String method, String json) {
        String message = "QuickHybridJSBridge://" + api + ":" + port + "/" + method + "?" + json;
        // The JsPromptResult receiver ignores the answer, so what onJsPrompt confirms is
        // discarded.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "",
                new JsPromptResult(r -> { }));
    }

    /** The bridge messages (parsed) handed to the page so far. */
    public static List<JSONObject> messages() {
        List<JSONObject> list = new ArrayList<>();
        synchronized (RecordingWebView.LOADED) {
            for (String url : RecordingWebView.LOADED) {
                String prefix = "javascript:JSBridge._handleMessageFromNative(";
                if (url != null && url.startsWith(prefix)) {
                    // The payload is the text between the prefix and the last two characters,
                    // taken to be ");", so "javascript:JSBridge._handleMessageFromNative({..});"
                    // yields "{..}".
                    list.add(JSON.parseObject(url.substring(prefix.length(), url.length() - 2)));
                }
            }
        }
        return list;
    }

    /** The data of the events of that handler name, in order. */
    public static List<JSONObject> events(String handlerName) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages()) {
            if (handlerName.equals(m.getString("handlerName"))) {
                list.add(m.getJSONObject("data"));
            }
        }
        return list;
    }

    /** The first reply on that port (responseData), waited for. */
    public static JSONObject reply(int port) {
        // waitFor's result is ignored: if no reply arrives within 5 s, get(0) throws
        // IndexOutOfBoundsException instead of failing an assertion.
        AppRun.waitFor(5000, () -> !replies(port).isEmpty());
        return replies(port).get(0);
    }

    /** The replies on that port (responseData), in order. */
    public static List<JSONObject> replies(int port) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages()) {
            // responseId is compared as text, so the port is turned into its decimal string.
            if (String.valueOf(port).equals(m.getString("responseId"))) {
                list.add(m.getJSONObject("responseData"));
            }
        }
        return list;
    }

    /** A mono 16-bit PCM WAV of the given length. */
    public static byte[] wav(int millis) {
        int rate = 8000;
        // At 8 kHz, 1500 ms gives 12000 samples, 24000 data bytes and a 24044-byte array once the
        // 44-byte header is added.
        int samples = rate * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8: 36 header bytes after it plus the data.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // fmt chunk of 16 bytes: format 1 (PCM), 1 channel, the sample rate, byte rate rate*2,
        // block align 2, 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 8000, well inside the 16-bit range.
            b.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / rate) * 8000));
        }
        return b.array();
    }

    /** A loopback server answering each path with the bytes put for it (404 otherwise). */
    public static final class Server implements AutoCloseable {
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
        /** Paths that answer 500 this many more times. */
        public final Map<String, AtomicInteger> failures = new ConcurrentHashMap<>();
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 lets the system choose a free port; url() reads the bound port back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // Every request is counted, including 404s, 500s and HEAD requests.
                hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
                byte[] body = files.get(path);
                AtomicInteger fail = failures.get(path);
                int code = body == null ? 404 : 200;
                // getAndDecrement makes a count of 2 fail the next two requests with 500 and then
                // let later ones through; the counter keeps going negative afterwards.
                if (fail != null && fail.getAndDecrement() > 0) {
                    code = 500;
                }
                if (code != 200) {
                    body = new byte[0];
                }
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                // A length of -1 sends no body; this covers HEAD and every error response.
                exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (!head) {
                        out.write(body);
                    }
                }
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public int hits(String path) {
            AtomicInteger n = hits.get(path);
            return n == null ? 0 : n.get();
        }

        @Override
        public void close() {
            server.stop(0);
            // the app's client is process-wide: drop its open connections to this server
            RetrofitCompat.buildOKHttpClient().connectionPool().evictAll();
        }
    }
}
