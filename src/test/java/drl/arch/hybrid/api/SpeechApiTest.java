package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;
import com.quavovo.framework.env.EnvApi;
import com.sun.net.httpserver.HttpServer;

import drl.arch.hybrid.R;
import drl.arch.hybrid.ui.HybridWebActivity;
import drl.arch.voice.engine.VoiceEngine;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The speech plugin as a page calls it: prompt() messages in, javascript: replies out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechApiTest.PageWebView.class)
public class SpeechApiTest {
    /** The WebView keeping every javascript: URL the app gave it. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        static final List<String> JS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (url.startsWith("javascript:")) {
                JS.add(url);
            }
            super.loadUrl(url);
        }
    }

    private static final String PAGE = "https://h5.service.example/speech.html";
    private WebView page;

    /** The app started from its launcher, then a web page opened. */
    private void openPage(boolean microphone) {
        if (microphone) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        Lite.appInterface.acceptTermsOfService();
        AppRun.launch();
        page = Robolectric.buildActivity(HybridWebActivity.class,
                HybridWebActivity.buildIntent(RuntimeEnvironment.getApplication(), PAGE)).setup().get()
                .findViewById(R.id.webview_hybrid);
    }

    /** prompt("QuickHybridJSBridge://speech:port/method?json") as the page's bridge sends it. */
    private void call(int port, String method, String json) {
        String msg = "QuickHybridJSBridge://speech:" + port + "/" + method + (json == null ? "" : "?" + json);
        shadowOf(page).getWebChromeClient().onJsPrompt(page, PAGE, msg, "", new JsPromptResult(r -> {
        }));
    }

    /** The messages the page got so far, as {responseId, responseData} or {handlerName, data}. */
    private static List<JSONObject> messages() {
        List<JSONObject> list = new ArrayList<>();
        for (String js : PageWebView.JS) {
            list.add(JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))));
        }
        return list;
    }

    /** The replies to the call on that port. */
    private static List<JSONObject> replies(int port) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages()) {
            if (String.valueOf(port).equals(m.getString("responseId"))) {
                list.add(m.getJSONObject("responseData"));
            }
        }
        return list;
    }

    private static JSONObject reply(int port) {
        AppRun.waitFor(10000, () -> !replies(port).isEmpty());
        return replies(port).get(0);
    }

    /** The data the app sent to the page's handler of that name. */
    private static JSONObject handler(String name, long timeoutMs) {
        final JSONObject[] found = new JSONObject[1];
        AppRun.waitFor(timeoutMs, () -> {
            for (JSONObject m : messages()) {
                if (name.equals(m.getString("handlerName"))) {
                    found[0] = m.getJSONObject("data");
                    return true;
                }
            }
            return false;
        });
        assertNotNull("no message to handler " + name, found[0]);
        return found[0];
    }

    @After
    public void tearDown() {
        VoiceEngine.destroy();
        SpeechApi.isCharm = false;
        PageWebView.JS.clear();
    }

    @Test
    public void initEngineRefusedWhenDeviceClockIsAnHourBehind() throws Exception {
        // a time server an hour and a minute ahead of this device
        HttpServer time = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        time.createContext("/getTime", ex -> {
            byte[] body = String.valueOf(System.currentTimeMillis() / 1000 + 3660).getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        time.start();
        String timeUrl = EnvApi.SERVER_TIME_URL;
        EnvApi.SERVER_TIME_URL = "http://localhost:" + time.getAddress().getPort() + "/";
        try {
            openPage(true);
            call(31, "initEngine", "{}");
            JSONObject fail = reply(31);
            assertEquals(0, fail.getIntValue("code"));
            assertEquals("当前系统时间不正确", fail.getString("msg"));
            assertFalse(VoiceEngine.getInstance().isInit());
        } finally {
            EnvApi.SERVER_TIME_URL = timeUrl;
            time.stop(0);
        }
    }

    @Test
    public void startVoiceRefusedWithoutMicrophoneOrEngine() {
        openPage(false);
        String voice = "{\"coreType\":\"en.word.score\",\"body\":\"good\",\"callback\":\"onEval\",\"speechId\":\"s1\"}";
        call(11, "startVoice", voice);
        JSONObject noMic = reply(11).getJSONObject("result");
        assertEquals(500, noMic.getIntValue("code"));
        assertEquals("无麦克风权限", noMic.getString("msg"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call(12, "startVoice", voice);
        JSONObject notReady = reply(12).getJSONObject("result");
        assertEquals(0, notReady.getIntValue("code"));
        assertEquals("初始化引擎中....", notReady.getString("msg"));
        assertFalse(VoiceEngine.getInstance().isRecordState());
    }

    @Test
    public void stopVoiceBeforeInitEngineFailsOnce() {
        openPage(true);
        call(21, "stopVoice", "{\"speechId\":\"s1\",\"callback\":\"onStop\"}");
        JSONObject fail = reply(21);
        AppRun.waitFor(500, () -> false);
        assertEquals(1, replies(21).size());
        assertEquals(0, fail.getIntValue("code"));
        assertEquals("音频录制失败...", fail.getString("msg"));
    }
}
