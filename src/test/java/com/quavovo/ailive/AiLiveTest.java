package com.quavovo.ailive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.quavovo.AppRun;
import com.quavovo.ailive.engine.SendTask;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.framework.Lite;
import com.quavovo.stubserver.StubServer;
import com.quavovo.tim.ImRun;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.TIMCustomElem;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import drl.arch.hybrid.PageRun;
import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The AI lesson from the home screen: a spare (IM custom) message brings the call screen up, the
 * page talks through the ailive and livertc plugins as the WebView would, the ZeGo stand-in holds
 * the teacher's side of the room. The lesson media list comes from a loopback server of the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AiLiveTest.PageShadow.class)
public class AiLiveTest {
    private static final String TEACHER = ImRun.B;
    private HttpServer media;
    private final AtomicInteger listCalls = new AtomicInteger();
    private ZegoLiveRoom teacher;
    private final List<String> teacherHeard = new CopyOnWriteArrayList<>();
    private ActivityController<EngineActivity> lesson;

    @Before
    public void setUp() throws Exception {
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/list", ex -> {
            listCalls.incrementAndGet();
            byte[] body = ("{\"errcode\":200,\"data\":{\"audio\":[\"" + base() + "/a.mp3\"]}}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        media.createContext("/a.mp3", ex -> {
            byte[] body = new byte[4096];
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        media.start();
    }

    @After
    public void tearDown() {
        if (lesson != null) {
            lesson.pause().stop().destroy();
        }
        if (teacher != null) {
            teacher.logoutRoom();
        }
        if (teacherIm != null) {
            teacherIm.im.logout(null);
        }
        if (media != null) {
            media.stop(0);
        }
        StubServer.stop();
    }

    private String base() {
        return "http://127.0.0.1:" + media.getAddress().getPort();
    }

    /** The call data a teacher's ai-begin carries. */
    private String callData(String room) {
        JSONObject o = new JSONObject();
        o.put("roomId", room);
        o.put("teacherAccount", TEACHER);
        o.put("lessonNo", "L" + room);
        o.put("paintUrl", "http://paint.example/board");
        o.put("downloadUrl", base() + "/list");
        o.put("acountName", "Teacher");
        o.put("acount", TEACHER);
        o.put("acountTid", "9");
        o.put("startType", "1");
        o.put("zegoAppid", "1234");
        o.put("zegoAppSign", Base64.getEncoder().encodeToString("s,0x01,0x02,0x03,e".getBytes()));
        return o.toJSONString();
    }

    private Activity homeScreen;
    private ImRun.Device teacherIm;

    /**
     * The app started to its home screen and signed in to an account whose messaging is on, with
     * the remote config closing the default RTM engine: the app then installs the AI client and
     * signs in to IM. The teacher's IM client is another account's.
     */
    private void home() throws Exception {
        ImRun.startAppAndServer();
        homeScreen = (Activity) Lite.appInterface.getCurrentActivity().get();
        ImRun.loginA();
        assertTrue(IRtmClient.getInstance() instanceof AICustomClient);
        teacherIm = new ImRun.Device(TEACHER);
    }

    /** A spare message from the teacher: an IM custom message to the student. */
    private void spare(String type, String data) {
        JSONObject o = new JSONObject();
        o.put("type", type);
        o.put("data", data);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(o.toJSONString().getBytes(StandardCharsets.UTF_8));
        teacherIm.send(ImRun.A, elem);
    }

    /** The teacher is in the room and publishes before the student comes. */
    private void teacherIn(String room) {
        ZegoLiveRoom.setUser(TEACHER, "Teacher");
        teacher = new ZegoLiveRoom();
        teacher.initSDK(1234, new byte[]{1}, code -> { });
        teacher.setZegoIMCallback(new IZegoIMCallback() {
            @Override
            public void onUserUpdate(ZegoUserState[] users, int type) {
            }

            @Override
            public void onRecvRoomMessage(String roomID, ZegoRoomMessage[] messages) {
                for (ZegoRoomMessage m : messages) {
                    teacherHeard.add(m.messageCategory + ":" + m.content);
                }
            }

            @Override
            public void onUpdateOnlineCount(String roomID, int count) {
            }

            @Override
            public void onRecvBigRoomMessage(String roomID, ZegoBigRoomMessage[] messages) {
            }
        });
        teacher.loginRoom(room, 1, (code, streams) -> { });
        teacher.startPublishing("teacher-stream", "", 0);
    }

    /** The ai-begin's call screen, started as the app starts it. */
    private EngineActivity call(String room) throws Exception {
        spare("ai-begin", callData(room));
        final Intent[] next = new Intent[1];
        assertTrue(AppRun.waitFor(5000, () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        lesson = AppRun.start(next[0]);
        return lesson.get();
    }

    private static WebView page(EngineActivity a) {
        return (WebView) ((ViewGroup) a.findViewById(R.id.ailive_webview_layout)).getChildAt(0);
    }

    /** A bridge call as the page's prompt() sends it. */
    private static void prompt(WebView wv, String msg) {
        shadowOf(wv).getWebChromeClient().onJsPrompt(wv, wv.getUrl(), msg, "", new JsPromptResult(r -> { }));
    }

    /** Whether one URL the WebView was given holds all the parts. */
    private static boolean loaded(WebView wv, String... parts) {
        for (String url : ((PageShadow) Shadow.extract(wv)).loaded) {
            boolean all = url != null;
            for (String part : parts) {
                all = all && url.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        final List<String> loaded = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    private static boolean homeStarted(long ms) {
        return AppRun.waitFor(ms, () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && "com.quavovo.main.home".equals(i.getAction());
        });
    }

    private WebView accepted(EngineActivity a) {
        a.findViewById(R.id.accept).performClick();
        WebView wv = page(a);
        assertTrue(AppRun.waitFor(20000, () -> loaded(wv, "http://paint.example/board?app=")));
        return wv;
    }

    /** The room message senders now running. */
    private static Set<Thread> senders() {
        Set<Thread> senders = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof SendTask) {
                senders.add(t);
            }
        }
        return senders;
    }

    @Test
    public void spareMessageRunsLessonUntilTeacherEnds() throws Exception {
        home();
        Set<Thread> earlier = senders();
        teacherIn("r1");
        EngineActivity a = call("r1");
        assertTrue(EngineActivity.isRtsCreateUI());
        assertEquals(View.VISIBLE, a.findViewById(R.id.accept_session_layout).getVisibility());
        WebView wv = accepted(a);
        assertEquals(1, listCalls.get());
        assertTrue(EngineActivity.isRTS_CONNECTED());
        // The student joins the room once the lesson's files are ready; its ping shows it there.
        assertTrue(AppRun.waitFor(10000, () -> teacherHeard.stream().anyMatch(m -> m.contains("\"name\":\"ping\""))));
        assertFalse(earlier.containsAll(senders()));
        // A room message that comes before the page binds waits for the binding.
        teacher.sendRoomMessage(1, 1, "{\"say\":\"hello\"}", null);
        AppRun.waitFor(1000, () -> false);
        prompt(wv, "QuickHybridJSBridge://ailive:77/bingProxy?{}");
        assertTrue(AppRun.waitFor(10000, () -> loaded(wv, "\"handlerName\":\"receiveMessage\"",
                "\"say\":\"hello\"", "\"fromUserID\":\"" + TEACHER + "\"")));
        // A reward animation: played from the bundled asset, then closed back to the page.
        prompt(wv, "QuickHybridJSBridge://ailive:78/sendCommd?{\"type\":\"40\",\"data\":"
                + "{\"url\":\"https://cdn.example/excellent.svga\",\"mediaId\":\"m1\"}}");
        assertTrue(AppRun.waitFor(10000, () -> loaded(wv, "\"handlerName\":\"receiveCommand\"",
                "{\"data\":{\"mediaId\":\"m1\"},\"type\":\"41\"}")));
        // The page's room message reaches the teacher.
        prompt(wv, "QuickHybridJSBridge://ailive:79/sendMessage?{\"type\":\"1\",\"data\":{\"ok\":1}}");
        assertTrue(AppRun.waitFor(10000, () -> teacherHeard.contains("1:{\"ok\":1}")));
        // The sender, with nothing more to send, waits on its queue until the lesson ends.
        AppRun.waitFor(1000, () -> false);
        spare("ai-end", null);
        assertTrue(AppRun.waitFor(10000, a::isFinishing));
        assertFalse(EngineActivity.isRTS_CONNECTED());
        lesson.pause().stop().destroy();
        lesson = null;
        assertFalse(EngineActivity.isRtsCreateUI());
        // The sender ends with the lesson.
        assertTrue(AppRun.waitFor(5000, () -> earlier.containsAll(senders())));
    }

    @Test
    public void rejectedCallClosesWithoutDownload() throws Exception {
        home();
        // This call comes from a page the home screen opened, instead of IM.
        HybridWebActivity.start(homeScreen, "http://h5.example/index.html", "page", false);
        PageRun page = PageRun.open(homeScreen, shadowOf(homeScreen).getNextStartedActivity());
        assertEquals(200, JSON.parseObject(page.call("page", "openAiRoom", callData("r2")).getString("result"))
                .getIntValue("code"));
        final Intent[] next = new Intent[1];
        assertTrue(AppRun.waitFor(5000, () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        lesson = AppRun.start(next[0]);
        EngineActivity a = lesson.get();
        a.findViewById(R.id.reject).performClick();
        assertTrue(a.isFinishing());
        assertTrue(homeStarted(1000));
        assertEquals(0, listCalls.get());
    }

    @Test
    public void unansweredCallTimesOut() throws Exception {
        home();
        EngineActivity a = call("r3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
        assertEquals(0, listCalls.get());
    }

    @Test
    public void unknownCommandIsAnsweredAndPageEndsLesson() throws Exception {
        home();
        teacherIn("r4");
        EngineActivity a = call("r4");
        WebView wv = accepted(a);
        prompt(wv, "QuickHybridJSBridge://ailive:90/sendCommd?{\"type\":\"999\"}");
        assertTrue(AppRun.waitFor(5000, () -> loaded(wv, "\"code\":1}", "\"responseId\":\"90\"")));
        AppRun.waitFor(500, () -> false);
        assertFalse(a.isFinishing());
        prompt(wv, "QuickHybridJSBridge://ailive:91/sendCommd?{\"type\":\"3\"}");
        assertTrue(AppRun.waitFor(5000, a::isFinishing));
    }

    @Test
    public void livertcDeliversMessagesByTheirHandlers() throws Exception {
        home();
        teacherIn("r5");
        EngineActivity a = call("r5");
        WebView wv = accepted(a);
        // A teacher's message before the page binds is kept until it binds.
        spare("ai-msg", "{\"n\":1}");
        AppRun.waitFor(500, () -> false);
        prompt(wv, "QuickHybridJSBridge://livertc:60/sendMessage?{\"type\":\"3\","
                + "\"receiveMessage\":\"onPeer\",\"receiveChannelMessage\":\"onChannel\"}");
        assertTrue(AppRun.waitFor(5000, () -> loaded(wv, "\"handlerName\":\"onPeer\"", "\\\"n\\\":1")));
        // A channel message, as an RTM engine hands it on (the AI client carries peer messages only).
        IRtmClient.getInstance().notifyRTCMessage(true, "r5", TEACHER, 0, "{\"n\":2}");
        assertTrue(AppRun.waitFor(5000, () -> loaded(wv, "\"handlerName\":\"onChannel\"", "\\\"n\\\":2")));
    }
}
