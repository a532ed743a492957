/*
 * Drives the web container's media, video and page plugins through WebPage bridge calls against a
 * loopback server, then checks the replies and events decoded from the javascript: URLs the shadow
 * WebView records. setUp clears the recorded URLs and the static downloader before it opens a
 * fresh page, so nothing recorded earlier is read as this test's reply. tearDown destroys the
 * activity first and then closes the server, which also evicts pooled connections. Each test calls
 * on its own port (3001 to 3005), and replies(port) filters on that port, so no test picks up
 * another's messages.
 */
package drl.arch.hybrid.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.cache.Keys;
import com.quavovo.hybrid.download.MultiDownloader;

import drl.arch.hybrid.R;
import drl.arch.hybrid.video.HybridExoMediaActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The page's media (teacher audio) and video plugins, and the full-screen video page it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.RecordingWebView.class)
public class VideoApiTest {
    private WebPage.Server server;
    private WebPage page;

    @Before
    public void setUp() throws Exception {
        // LOADED is a static list that is never emptied elsewhere; without this, replies() would
        // also parse URLs recorded before this page opened.
        WebPage.RecordingWebView.LOADED.clear();
        IjkPlayerApi.downloader = null; // a process-wide downloader; each test is a new process here
        server = new WebPage.Server();
        server.files.put("/index.html", "<html></html>".getBytes());
        // The body is a WAV despite the .mp4 path; 1500 ms keeps playback short enough for the
        // start and end events to arrive within the waits.
        server.files.put("/v.mp4", WebPage.wav(1500));
        page = WebPage.open(server.url("/index.html"));
    }

    @After
    public void tearDown() {
        page.controller.pause().stop().destroy();
        server.close();
    }

    @Test
    public void teacherAudioPopupPlaysAndGoesWithThePage() {
        page.call("media", 3001, "playTeacherAudio", "{\"audio\":\"" + server.url("/v.mp4") + "\",\"avatar\":\"\"}");
        // Top-level code 1 is the bridge's success code; PluginManagerTest shows 0 for refused
        // calls.
        assertEquals(1, WebPage.reply(3001).getIntValue("code"));
        // The popup is read from the activity's private "disposables" list by reflection and taken
        // to be its first entry, so anything added ahead of it would break the cast.
        List<?> disposables = ReflectionHelpers.getField(page.activity(), "disposables");
        PopupWindow panel = (PopupWindow) disposables.get(0);
        assertTrue(panel.isShowing());
        assertNotNull(panel.getContentView().findViewById(R.id.iv_user_photo));
        // A hit on /v.mp4 shows the popup really fetched the audio rather than only showing
        // itself.
        assertTrue(AppRun.waitFor(10000, () -> server.hits("/v.mp4") > 0));
        // Destroying the activity is what must dismiss the popup, which is the "goes with the
        // page" rule.
        page.controller.pause().stop().destroy();
        assertFalse(panel.isShowing());
        // The page is reopened so tearDown has a live controller to stop and destroy.
        page = WebPage.open(server.url("/index.html"));
    }

    @Test
    public void embeddedVideoTellsThePageStartAndEndThenLeaves() {
        page.call("video", 3002, "playVideo", "{\"video_url\":\"" + server.url("/v.mp4") + "\",\"video_id\":\"v1\"}");
        FragmentActivity activity = (FragmentActivity) page.activity();
        assertTrue(AppRun.waitFor(15000, () -> events(3002).contains("start")));
        // a page that pauses and comes back still plays the video to its end
        page.controller.pause().resume();
        assertTrue(AppRun.waitFor(15000, () -> events(3002).contains("end")));
        List<String> events = events(3002);
        // The first reply is the call's acknowledgement; its result.event is "success" before any
        // playback event.
        assertEquals("success", events.get(0));
        assertTrue(events.indexOf("start") < events.indexOf("end"));
        // events() maps replies one to one, keeping nulls, so an index in events is the same index
        // in replies.
        assertEquals("v1", WebPage.replies(3002).get(events.indexOf("end")).getJSONObject("result").getString("video_id"));
        // After the end event the embedded player's fragment must leave the container within 5 s.
        assertTrue(AppRun.waitFor(5000, () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null));
        // The pause and resume must not cause a second end event.
        assertEquals(1, events(3002).stream().filter("end"::equals).count());
    }

    @Test
    public void videoWithoutIdIsRefused() {
        page.call("video", 3003, "playVideo", "{\"video_url\":\"" + server.url("/v.mp4") + "\"}");
        assertEquals(0, WebPage.reply(3003).getIntValue("code"));
    }

    @Test
    public void cacheFileKeepsTheListedFilesForPlayback() throws Exception {
        // The list endpoint answers errcode 0 and a data.video array naming the one file to cache.
        server.files.put("/list", ("{\"errcode\":0,\"data\":{\"video\":[\"" + server.url("/v.mp4") + "\"]}}").getBytes());
        page.call("video", 3004, "cacheFile", "{\"download_url\":\"" + server.url("/list") + "\"}");
        MultiDownloader downloader = new MultiDownloader();
        // convertCache returns the http URL until the file is cached and a local path afterwards;
        // a fresh MultiDownloader is used, so the cache lookup must not depend on the instance
        // that downloaded.
        assertTrue(AppRun.waitFor(15000, () -> !downloader.convertCache(server.url("/v.mp4")).startsWith("http")));
        assertArrayEquals(WebPage.wav(1500), Files.readAllBytes(new File(downloader.convertCache(server.url("/v.mp4"))).toPath()));
    }

    @Test
    public void openVideoPanelShowsTheFullScreenPlayer() throws Exception {
        page.call("page", 3005, "openVideoPanel", "{\"url\":\"" + server.url("/v.mp4") + "\",\"playStyle\":\"ai\"}");
        // Here the status is result.code 200, not the top-level code.
        assertEquals(200, WebPage.reply(3005).getJSONObject("result").getIntValue("code"));
        Intent next = AppRun.nextStarted(page.activity(), 3000);
        assertEquals(HybridExoMediaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url("/v.mp4"), next.getStringExtra(Keys.KEY_URL));
        // Robolectric only records started intents, so the test starts the video activity itself.
        Activity video = AppRun.start(next).get();
        // style ai: the end screen comes up when the video has played
        assertTrue(AppRun.waitFor(15000, () -> video.findViewById(R.id.play_end_layout).getVisibility() == View.VISIBLE));
        assertTrue(server.hits("/v.mp4") > 0);
    }

    /**
     * A reply without a result maps to null rather than being dropped, which keeps indices aligned
     * with replies(port).
     */
    private static List<String> events(int port) {
        return WebPage.replies(port).stream().map(r -> r.getJSONObject("result"))
                .map(r -> r == null ? null : r.getString("event")).collect(Collectors.toList());
    }
}
