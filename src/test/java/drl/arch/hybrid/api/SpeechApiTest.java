/*
 * Drives the speech plugin end to end as a page would: messages go in through prompt() with an
 * integer port as responseId, and every javascript: URL the app loads is captured by the
 * PageWebView shadow and parsed back into JSON. reply() and handler() poll that capture for the
 * answer on a port or a call to a named page handler. speaking() feeds the shadowed microphone a
 * steady tone, and StubServer, started where a test needs it, supplies remote config and the
 * upload bucket. tearDown resets the static state the tests share, so ports reused across tests
 * cannot match an earlier test's messages.
 */
package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import drl.arch.hybrid.PageRun;
import drl.arch.voice.engine.VoiceEngine;
import drl.arch.voice.upload.AudioUpload;

import me.weyye.hipermission.PermissionActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowWebView;

/** The speech plugin as a page calls it: prompt() messages in, javascript: replies out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechApiTest.PageWebView.class)
public class SpeechApiTest {
    /** The WebView keeping every javascript: URL the app gave it, not only the last. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static and copy-on-write, so the helpers can iterate it while new URLs are appended
         * without a ConcurrentModificationException; it is emptied only in tearDown.
         */
        static final List<String> JS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Only javascript: loads are recorded; super.loadUrl still runs, so getLastLoadedUrl
            // keeps working.
            if (url != null && url.startsWith("javascript:")) {
                JS.add(url);
            }
            super.loadUrl(url);
        }
    }

    /**
     * Evaluation request template: %s is the reference text, onEval and onEvalError name the page
     * handlers for result and error, and speechId s1 links stopVoice and the result to this
     * request.
     */
    private static final String VOICE = "{\"coreType\":\"en.sent.score\",\"body\":\"%s\",\"callback\":\"onEval\","
            + "\"callbackError\":\"onEvalError\",\"speechId\":\"s1\"}";
    private PageRun page;

    private void openPage(boolean microphone) throws Exception {
        if (microphone) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        AppConf.appInit = false; // a new process: InitTask runs again
        page = PageRun.open("https://h5.service.example/speech.html");
    }

    private void call(int port, String method, String json) {
        page.prompt(PageRun.message("speech", port, method, json));
    }

    /** The messages the page got so far, as {responseId, responseData} or {handlerName, data}. */
    private static List<JSONObject> messages() {
        List<JSONObject> list = new ArrayList<>();
        for (String js : PageWebView.JS) {
            // Takes the text between the first '(' and the last ')' as the JSON argument, so
            // "javascript:f({\"a\":1})" yields {"a":1}; a URL lacking both brackets makes
            // substring throw.
            list.add(JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))));
        }
        return list;
    }

    /** The replies to the call on that port. */
    private static List<JSONObject> replies(int port) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages()) {
            // responseId is compared as a string, so port 7 matches "7"; handler messages carry no
            // responseId and never match.
            if (String.valueOf(port).equals(m.getString("responseId"))) {
                list.add(m.getJSONObject("responseData"));
            }
        }
        return list;
    }

    private static JSONObject reply(int port) {
        // waitFor's outcome is not checked, so the list is rebuilt and tested again; the
        // assertFalse names the port that got no reply. Only the first reply is returned.
        AppRun.waitFor(15000, () -> !replies(port).isEmpty());
        assertFalse("no reply on " + port, replies(port).isEmpty());
        return replies(port).get(0);
    }

    /** The data the app sent to the page's handler of that name. */
    private static JSONObject handler(String name, long timeoutMs) {
        final JSONObject[] found = new JSONObject[1];
        // Returns the first matching message in capture order, so within one test an earlier call
        // to the same handler wins over a later one.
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

    /** The microphone hears a 440 Hz tone: speech all along. */
    private static void speaking() {
        // Writes 16-bit little-endian samples of a 440 Hz sine at 16000 samples per second,
        // amplitude 3000. For n = 10 the angle is 2π·440·10/16000 ≈ 1.728 rad, so s ≈ 2963, stored
        // low byte then high byte. n lives in the source, so the wave continues across reads
        // instead of restarting each buffer.
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // Samples are written while two bytes remain; with an odd len the last byte is
                // left untouched, yet len is still reported as read.
                for (int i = 0; i + 1 < len; i += 2, n++) {
                    short s = (short) (3000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    b[off + i] = (byte) s;
                    b[off + i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // the next method's start syncs its own config (recordingsGoToTheBucket waits for it)
        assertTrue(AppRun.waitForConfigSync());
        // The engine and isCharm are reset after the sync wait; isCharm is static and
        // microphoneAndEngineChecks sets it true, so it would leak into later tests. Clearing JS
        // keeps ports such as 1 and 2, used by several tests, from matching an earlier test's
        // replies.
        VoiceEngine.destroy();
        SpeechApi.isCharm = false;
        PageWebView.JS.clear();
        StubServer.stop();
    }

    @Test
    public void evaluationFromPage() throws Exception {
        // Each StubServer gets a fresh temporary directory, so no bucket files carry over between
        // tests.
        StubServer.start(Files.createTempDirectory("stub").toFile());
        speaking();
        openPage(true);
        call(1, "initEngine", "{}");
        JSONObject init = reply(1);
        assertEquals(1, init.getIntValue("code"));
        assertEquals("1.0.0", init.getJSONObject("result").getString("appVersionName"));
        assertTrue(VoiceEngine.getInstance().isInit());

        call(2, "startVoice", String.format(VOICE, "good morning my dear teacher how are you today"));
        assertEquals(200, reply(2).getJSONObject("result").getIntValue("code"));
        // About one second of the tone is recorded before stopVoice is sent.
        AppRun.waitFor(1000, () -> false);
        call(3, "stopVoice", "{\"speechId\":\"s1\",\"callback\":\"onStop\"}");
        // onStop must receive speechId s1, and port 3 must still get its own reply with code 1.
        assertEquals("s1", handler("onStop", 5000).getString("speechId"));
        assertEquals(1, reply(3).getIntValue("code"));

        // scored from what was heard until the stop, well before the text's time (12 x 800 ms)
        JSONObject eval = handler("onEval", 8000);
        assertEquals("s1", eval.getString("speechId"));
        assertEquals("android", eval.getString("appType"));
        assertEquals("good morning my dear teacher how are you today", eval.getString("refText"));
        assertTrue(eval.getJSONObject("result").getIntValue("overall") > 0);
        assertTrue(new File(eval.getString("audioPath")).length() > 0);
        // This test leaves upload off, so no audioUrl is given while the local recording stays on
        // disk.
        assertNull(eval.getString("audioUrl"));

        call(4, "destroyEngine", null);
        assertEquals(1, reply(4).getIntValue("code"));
        assertFalse(VoiceEngine.getInstance().isInit());
    }

    @Test
    public void recordingsGoToTheBucket() throws Exception {
        StubServer server = StubServer.start(Files.createTempDirectory("stub").toFile());
        // The test then expects the app's start-up sync to make VoiceEngine.isUpDateService()
        // true.
        server.setConfig("openChishengUploadAudioFile", "open");
        speaking();
        openPage(true);
        // the remote config the app synced at its start
        assertTrue(AppRun.waitFor(10000, () -> VoiceEngine.isUpDateService()));

        // a lesson recording saved for upload whose upload never ran
        File pending = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_AUDIO), "left.mp3");
        Files.write(pending.toPath(), new byte[]{1, 2, 3});
        // Registers the file under its bucket key; after initEngine the test expects it uploaded
        // under that key and the local copy deleted.
        new AudioUpload().saveUploadTask(pending.toString(), "audio/ai_lesson/left.mp3");
        call(1, "initEngine", "{}");
        assertEquals(1, reply(1).getIntValue("code"));
        assertTrue(AppRun.waitFor(10000, () -> server.bucketFile("audio/ai_lesson/left.mp3").isFile() && !pending.exists()));
        // The bucket copy must hold exactly the three bytes written, not merely exist.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(server.bucketFile("audio/ai_lesson/left.mp3").toPath()));

        // the evaluation's own recording, uploaded before the page gets the evaluation
        call(2, "startVoice", String.format(VOICE, "good"));
        JSONObject eval = handler("onEval", 15000);
        String url = eval.getString("audioUrl");
        // The URL is the fixed host prefix followed by the bucket key, so stripping the prefix
        // locates the uploaded file.
        assertTrue(url, url.startsWith("https://record.video.example/audio/homework/"));
        File uploaded = server.bucketFile(url.substring("https://record.video.example/".length()));
        assertTrue(uploaded.length() > 0);
        // Once uploaded, the local recording named in audioPath is expected to be gone.
        assertFalse(new File(eval.getString("audioPath")).exists());
    }

    @Test
    public void initEngineRefusedWhenDeviceClockIsAnHourBehind() throws Exception {
        // a time server an hour and a minute ahead of this device
        HttpServer time = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        time.createContext("/getTime", ex -> {
            // Answers with the current epoch seconds plus 3660, one hour and one minute ahead, so
            // the device clock looks an hour behind.
            byte[] body = String.valueOf(System.currentTimeMillis() / 1000 + 3660).getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        time.start();
        String timeUrl = EnvApi.SERVER_TIME_URL;
        // SERVER_TIME_URL is a static field shared by every test, so it is saved first and
        // restored in finally.
        EnvApi.SERVER_TIME_URL = "http://localhost:" + time.getAddress().getPort() + "/";
        try {
            openPage(true);
            call(31, "initEngine", "{}");
            JSONObject fail = reply(31);
            // The refusal is reported in the top-level code 0 and msg, not inside result.
            assertEquals(0, fail.getIntValue("code"));
            assertEquals("当前系统时间不正确", fail.getString("msg"));
            assertFalse(VoiceEngine.getInstance().isInit());
        } finally {
            EnvApi.SERVER_TIME_URL = timeUrl;
            time.stop(0);
        }
    }

    @Test
    public void microphoneAndEngineChecks() throws Exception {
        openPage(false);
        // the server time was checked before in this process
        SpeechApi.isCharm = true;
        call(11, "initEngine", "{}");
        // Without the microphone, initEngine still succeeds, and the permission request is started
        // from the page activity.
        assertEquals(1, reply(11).getIntValue("code"));
        Intent ask = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());

        String voice = String.format(VOICE, "good");
        call(12, "startVoice", voice);
        JSONObject noMic = reply(12).getJSONObject("result");
        assertEquals(500, noMic.getIntValue("code"));
        assertEquals("无麦克风权限", noMic.getString("msg"));
        // The second permission request comes from the application's queue, not the activity's.
        ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With a null body, startVoice answers with top-level code 0.
        call(13, "startVoice", null);
        assertEquals(0, reply(13).getIntValue("code"));

        // destroyEngine's reply on port 14 is not read; startVoice after it must report inner code
        // 0 with the engine-initialising message.
        call(14, "destroyEngine", null);
        call(15, "startVoice", voice);
        JSONObject notReady = reply(15).getJSONObject("result");
        assertEquals(0, notReady.getIntValue("code"));
        assertEquals("初始化引擎中....", notReady.getString("msg"));
    }

    @Test
    public void stopVoiceBeforeInitEngineFailsOnce() throws Exception {
        openPage(true);
        call(21, "stopVoice", "{\"speechId\":\"s1\",\"callback\":\"onStop\"}");
        JSONObject fail = reply(21);
        // The fixed 500 ms pause after the first reply gives a second reply on port 21 time to
        // arrive, so exactly one must be counted.
        AppRun.waitFor(500, () -> false);
        assertEquals(1, replies(21).size());
        assertEquals(0, fail.getIntValue("code"));
        assertEquals("音频录制失败...", fail.getString("msg"));
    }
}
