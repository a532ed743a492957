package drl.arch.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import drl.arch.hybrid.ui.HybridWebActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: starts the app (launcher, then home), opens a web page as the app opens one, and
 * talks to it as the page would: a QuickHybridJSBridge:// message through the WebView's chrome
 * client prompt or its view client, the reply read back from the javascript: URL the WebView got.
 */
public final class PageRun {
    private static final String JS = "javascript:JSBridge._handleMessageFromNative(";
    private static int nextPort = 4000;

    public final Activity home;
    public final ActivityController<? extends HybridWebActivity> controller;
    public final HybridWebActivity activity;
    public final WebView webView;

    private PageRun(Activity home, ActivityController<? extends HybridWebActivity> controller) {
        this.home = home;
        this.controller = controller;
        this.activity = controller.get();
        this.webView = activity.findViewById(R.id.webview_hybrid);
    }

    /** The home screen, reached from the launcher as the app starts. */
    public static Activity home() throws Exception {
        Lite.appInterface.acceptTermsOfService();
        Intent next = AppRun.nextStarted(AppRun.launch().get(), 10000);
        return AppRun.start(next).get();
    }

    /** From the app's start, the web page the home screen opens for the url. */
    public static PageRun open(String url) throws Exception {
        Activity home = home();
        HybridWebActivity.start(home, url, "page", false);
        return open(home, shadowOf(home).getNextStartedActivity());
    }

    /** Starts the page activity the intent names (as started by the given activity). */
    public static PageRun open(Activity home, Intent intent) throws Exception {
        return new PageRun(home, AppRun.start(intent));
    }

    public static String message(String api, int port, String method, String json) {
        return "QuickHybridJSBridge://" + api + ":" + port + "/" + method + (json == null ? "" : "?" + Uri.encode(json));
    }

    /** A page call through prompt(); returns the reply the page gets (its responseData). */
    public JSONObject call(String api, String method, String json) {
        int port = nextPort++;
        prompt(message(api, port, method, json));
        return reply("\"responseId\":\"" + port + "\"").getJSONObject("responseData");
    }

    /** Hands the message to the chrome client's onJsPrompt as the WebView does; returns prompt()'s value. */
    public String prompt(String message) {
        try {
            // the WebView's own result, whose receiver hands the value back to prompt()
            Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
            Object done = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
            JsPromptResult result = JsPromptResult.class.getConstructor(receiver).newInstance(done);
            shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result);
            return (String) JsPromptResult.class.getMethod("getStringResult").invoke(result);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the javascript: URL holding the text and returns its message. */
    public JSONObject reply(String text) {
        final String[] js = new String[1];
        AppRun.waitFor(15000, () -> {
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.startsWith(JS) && url.contains(text)) {
                js[0] = url;
                return true;
            }
            return false;
        });
        if (js[0] == null) {
            throw new AssertionError("no reply with " + text + ", last URL: " + shadowOf(webView).getLastLoadedUrl());
        }
        return JSON.parseObject(js[0].substring(JS.length(), js[0].length() - 2));
    }

    /**
     * The page asks for the camera twice through the WebView's chrome client; the user denies,
     * then allows. Returns the answers the page got, checking each dialog names the page's origin
     * and nothing is answered before the user is.
     */
    public static List<String> cameraAnswers(WebChromeClient client) {
        List<String> answers = new ArrayList<>();
        PermissionRequest camera = new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://web.example");
            }

            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                answers.add("grant " + resources[0]);
            }

            public void deny() {
                answers.add("deny");
            }
        };
        int asked = 0;
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            client.onPermissionRequest(camera);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(asked++, answers.size());
            assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString()
                    .startsWith("https://web.example "));
            ask.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers;
    }
}
