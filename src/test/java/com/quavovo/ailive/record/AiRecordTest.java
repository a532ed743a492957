/*
 * Runs a recorded AI lesson from IM call to upload queue. recordedCall signs in, sets the device's
 * free storage and sends an ai-begin asking for recording. grantCapture then answers the screen's
 * capture request and starts the ScreenRecordService the streamer asked for. One case ends the
 * lesson normally and expects a non-empty file in UpLoadManager's list. The other crashes the main
 * thread mid-lesson and expects the file's row in FileDBKit's table, then checks that the sticky
 * service survives a restart with no intent.
 */
package com.quavovo.ailive.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.quavovo.AppRun;
import com.norbevio.lib_upload_file.UpLoadManager;
import com.norbevio.lib_upload_file.bean.FileInfo;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.norbevio.lib_upload_file.db.FileDBKit;
import com.quavovo.ailive.R;
import com.quavovo.stubserver.StubServer;
import com.quavovo.tim.ImRun;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.TIMCustomElem;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import drl.arch.record.service.ScreenRecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A lesson whose call data asks for recording ("recordScreen":"record"): the capture permission is
 * granted as the host grants it, the lesson runs, and at its end the file goes to the upload queue.
 */
@RunWith(RobolectricTestRunner.class)
public class AiRecordTest {
    private HttpServer media;
    private ImRun.Device teacherIm;
    private ActivityController<EngineActivity> lesson;

    @Before
    public void setUp() throws Exception {
        media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/list", ex -> {
            // The list has empty data, so the lesson has no media to fetch before it starts.
            byte[] body = "{\"errcode\":200,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        media.start();
    }

    @After
    public void tearDown() {
        // releaseExit comes first, undoing the crash case's trapExit before anything else is torn
        // down.
        AppRun.releaseExit();
        if (lesson != null) {
            lesson.pause().stop().destroy();
        }
        if (teacherIm != null) {
            teacherIm.im.logout(null);
        }
        media.stop(0);
        StubServer.stop();
    }

    private void spare(String type, String data) {
        JSONObject o = new JSONObject();
        o.put("type", type);
        o.put("data", data);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(o.toJSONString().getBytes(StandardCharsets.UTF_8));
        teacherIm.send(ImRun.A, elem);
    }

    /** The teacher's ai-begin asking for a recorded lesson; the call screen as the app starts it. */
    private EngineActivity recordedCall(String room) throws Exception {
        ImRun.startAppAndServer();
        ImRun.loginA();
        // The device's free storage, as the host reports it (the lesson records only above the minimum).
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        teacherIm = new ImRun.Device(ImRun.B);
        JSONObject o = new JSONObject();
        o.put("roomId", room);
        o.put("teacherAccount", ImRun.B);
        o.put("lessonNo", "L" + room);
        o.put("paintUrl", "http://paint.example/board");
        o.put("downloadUrl", "http://127.0.0.1:" + media.getAddress().getPort() + "/list");
        o.put("acountName", "Teacher");
        o.put("acount", ImRun.B);
        o.put("acountTid", "9");
        o.put("startType", "1");
        // recordScreen "record" turns recording on; lesson_start_time is in seconds.
        o.put("recordScreen", "record");
        o.put("recordQuality", 1);
        o.put("lesson_start_time", System.currentTimeMillis() / 1000);
        o.put("zegoAppid", "1234");
        o.put("zegoAppSign", Base64.getEncoder().encodeToString("s,0x01,0x02,0x03,e".getBytes()));
        spare("ai-begin", o.toJSONString());
        final Intent[] next = new Intent[1];
        assertTrue(AppRun.waitFor(5000, () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        lesson = AppRun.start(next[0]);
        return lesson.get();
    }

    /** The host's answer to the capture request: granted, and the service the streamer asked for started. */
    private static void grantCapture(EngineActivity a) {
        // The capture request is the screen's next activity started for a result; a null here
        // means the lesson never asked for capture.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(req);
        // The system's answer carries the projection's binder.
        Intent granted = new Intent();
        Bundle extras = new Bundle();
        // The projection binder goes under the extra key the platform uses for it.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        granted.putExtras(extras);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, granted);
        // Robolectric only records started services, so the service the streamer asked for is
        // built here and sent a start command by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(service);
        Robolectric.buildService(ScreenRecordService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void recordedLessonIsQueuedAtItsEnd() throws Exception {
        EngineActivity a = recordedCall("r1");
        // Capture is granted before the accept tap, because the screen asks for it as soon as it
        // starts.
        grantCapture(a);
        a.findViewById(R.id.accept).performClick();
        // The condition never holds, so this only lets 3 s pass.
        AppRun.waitFor(3000, () -> false);
        // The lesson starts once its files are ready, as the download panel goes.
        assertTrue(AppRun.waitFor(10000, () -> a.findViewById(R.id.start_download_layout).getVisibility() == View.GONE));
        spare("ai-end", null);
        assertTrue(AppRun.waitFor(10000, a::isFinishing));
        // The queue is read after the screen is destroyed, and up to 10 s is allowed for the group
        // to appear.
        lesson.pause().stop().destroy();
        lesson = null;
        assertTrue(AppRun.waitFor(10000, () -> !UpLoadManager.getInstance().getGroupList().isEmpty()));
        // The first group and its first bean are taken as this lesson's, and the recorded file
        // must not be empty.
        FileInfo group = UpLoadManager.getInstance().getGroupList().get(0);
        FileRecordBean bean = group.fileRecordBeans.get(0);
        assertTrue(new File(bean.realFilePath).length() > 0);
    }

    @Test
    public void crashStopsTheRecordingAndKeepsItForTheQueue() throws Exception {
        EngineActivity a = recordedCall("r2");
        grantCapture(a);
        a.findViewById(R.id.accept).performClick();
        AppRun.waitFor(3000, () -> false);
        // The lesson starts once its files are ready, as the download panel goes.
        assertTrue(AppRun.waitFor(10000, () -> a.findViewById(R.id.start_download_layout).getVisibility() == View.GONE));
        // trapExit is set before the app's default handler is given a crash on the main thread; a
        // SecurityException from that handler is caught so the case can read what the table kept.
        AppRun.trapExit();
        try {
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom in lesson"));
        } catch (SecurityException processEnds) {
        }
        // The process ends here; the queue's table keeps the finished file for the next start.
        List<FileRecordBean> rows = new ArrayList<>();
        FileDBKit.loadData(rows);
        FileRecordBean kept = null;
        for (FileRecordBean row : rows) {
            // Keeps the last row whose lessonId is "Lr2", which is "L" followed by the room.
            kept = "Lr2".equals(row.lessonId) ? row : kept;
        }
        assertNotNull(kept);
        assertTrue(new File(kept.realFilePath).length() > 0);
        // The system then restarts the sticky recording service with no intent, which it survives.
        Robolectric.buildService(ScreenRecordService.class).create().get().onStartCommand(null, 0, 1);
    }
}
