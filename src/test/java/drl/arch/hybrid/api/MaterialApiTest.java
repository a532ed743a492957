/*
 * Exercises the page's material plugin through WebPage. The page calls the plugin with a request
 * id, the plugin answers that id and reports playback as named events, and the tests poll those
 * events, the loopback server's hit counts and the audio controller's state. Each test gets a
 * fresh server serving two generated wav files and a fresh page. Afterwards the page's activity is
 * taken down before the server closes. Robolectric's media player supplies durations, so files
 * made by longFile play for ten minutes.
 */
package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;
import com.quavovo.framework.dao.v2.DownLoadTable;
import com.quavovo.framework.media.audio.CoreAudioControl;

import drl.arch.hybrid.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The page's material plugin: single audio, the audio list with its panel and notification, offline audio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.RecordingWebView.class)
public class MaterialApiTest {
    private WebPage.Server server;
    private WebPage page;

    @Before
    public void setUp() throws Exception {
        // The recorded loads are static and shared by all tests, so they are cleared before the
        // new page records any.
        WebPage.RecordingWebView.LOADED.clear();
        server = new WebPage.Server();
        server.files.put("/index.html", "<html></html>".getBytes());
        // The duration checks below expect a.wav to report 1500 ms.
        server.files.put("/a.wav", WebPage.wav(1500));
        server.files.put("/b.wav", WebPage.wav(1000));
        page = WebPage.open(server.url("/index.html"));
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in the activity's normal order, and all of it happens before
        // the server closes.
        page.controller.pause().stop().destroy();
        server.close();
    }

    private String list(String domain, String playType, String... urls) {
        // For example, list("D", "none", "/a.wav") gives
        // {"domain":"D","list":["/a.wav"],"playIndex":0,"playType":"none","enableInfo":"info"};
        // entries are paths that the plugin joins onto the domain.
        return "{\"domain\":\"" + domain + "\",\"list\":[\"" + String.join("\",\"", urls)
                + "\"],\"playIndex\":0,\"playType\":\"" + playType + "\",\"enableInfo\":\"info\"}";
    }

    @Test
    public void singleAudioPlaysToItsEndWithProgress() {
        page.call("material", 2001, "playAudio", "{\"url\":\"" + server.url("/a.wav")
                + "\",\"audioId\":\"a1\",\"enableInfo\":\"info,progress\"}");
        // The call is answered with code 1 right away; playback is followed only through events.
        assertEquals(1, WebPage.reply(2001).getIntValue("code"));
        // VideoEnd is awaited first, so the start, prepared and progress events are all recorded
        // by the time they are read.
        assertTrue(AppRun.waitFor(15000, () -> !WebPage.events("VideoEnd").isEmpty()));
        assertEquals("a1", WebPage.events("VideoStart").get(0).getString("audioId"));
        assertEquals(1500, WebPage.events("onPreparedStart").get(0).getIntValue("duration"));
        List<JSONObject> progress = WebPage.events("onPlayerProgress");
        assertFalse(progress.isEmpty());
        for (JSONObject p : progress) {
            assertEquals(1500, p.getIntValue("duration"));
            // Every progress event carries the full 1500 ms and a position that stays within it.
            assertTrue(p.getIntValue("position") <= 1500);
        }
        JSONObject end = WebPage.events("VideoEnd").get(0);
        assertEquals("a1", end.getString("audioId"));
        // The end event names both the given audioId and the url that was played.
        assertEquals(server.url("/a.wav"), end.getString("audioUrl"));
    }

    @Test
    public void singleAudioPausesResumesAndStops() throws Exception {
        // A ten-minute file keeps the audio going long enough for pause, resume and stop to land
        // mid-play.
        String path = longFile();
        String audio = "{\"url\":\"" + path + "\",\"audioId\":\"a2\",\"enableInfo\":\"info\"}";
        page.call("material", 2015, "playAudio", audio);
        // The pause is sent only after preparation, so there is playback to pause.
        assertTrue(AppRun.waitFor(10000, () -> !WebPage.events("onPreparedStart").isEmpty()));
        page.call("material", 2016, "pauseAudio", audio);
        assertTrue(AppRun.waitFor(3000, () -> !WebPage.events("VideoPause").isEmpty()));
        assertEquals("a2", WebPage.events("VideoPause").get(0).getString("audioId"));
        page.call("material", 2017, "playResumeStartAudio", audio);
        assertTrue(AppRun.waitFor(3000, () -> !WebPage.events("VideoResumeStart").isEmpty()));
        // The shared controller must report playing after the resume and not after the stop.
        assertTrue(CoreAudioControl.getInstance(Lite.getContext()).isPlayingAudio());
        page.call("material", 2018, "stopAudio", audio);
        assertTrue(AppRun.waitFor(3000, () -> !WebPage.events("VideoEnd").isEmpty()));
        assertFalse(CoreAudioControl.getInstance(Lite.getContext()).isPlayingAudio());
    }

    /** A file of the test's own that the device (Robolectric's media player) plays for ten minutes. */
    private static String longFile() throws Exception {
        // The content is wav(1000); only the media info registered below makes the player report
        // 600000 ms.
        File file = new File(Lite.getContext().getCacheDir(), "long.wav");
        Files.write(file.toPath(), WebPage.wav(1000));
        // MediaInfo takes the duration and a preparation delay, here 0 ms, keyed by the absolute
        // path the plugin is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        return file.getAbsolutePath();
    }

    @Test
    public void badUrlEnds() {
        // The server has no /missing.wav, so loading fails; even so, the plugin must end with a
        // VideoEnd for that audioId.
        page.call("material", 2002, "playAudio", "{\"url\":\"" + server.url("/missing.wav") + "\",\"audioId\":\"x\"}");
        assertTrue(AppRun.waitFor(15000, () -> !WebPage.events("VideoEnd").isEmpty()));
        assertEquals("x", WebPage.events("VideoEnd").get(0).getString("audioId"));
    }

    @Test
    public void audioListJoinsTheDomainPlaysOnAndIsPausedAndHidden() {
        // The panel is in the page's own activity, so its visibility can be read right after each
        // call.
        View panel = page.activity().findViewById(R.id.media_controller_panel);
        page.call("material", 2003, "showMediaPanel", list(server.url(""), "none", "/a.wav", "/b.wav"));
        // Read without waiting, so the panel must turn visible within the call itself.
        assertEquals(View.VISIBLE, panel.getVisibility());
        page.call("material", 2004, "playAudioList", list(server.url(""), "none", "/a.wav", "/b.wav"));
        // the first ends and the panel goes on to the second
        assertTrue(AppRun.waitFor(20000, () -> WebPage.events("VideoStart").stream()
                .anyMatch(e -> e.getIntValue("index") == 1)));
        // A hit on /b.wav shows the relative entry was fetched from the domain's server.
        assertTrue(AppRun.waitFor(5000, () -> server.hits("/b.wav") > 0));
        assertTrue(WebPage.events("VideoEnd").stream().anyMatch(e -> e.getIntValue("index") == 0));

        page.call("material", 2006, "pauseAudioList", list(server.url(""), "none", "/a.wav", "/b.wav"));
        // Pausing the list is reported as a VideoEnd that carries the list, which tells it apart
        // from a track ending.
        assertTrue(AppRun.waitFor(5000, () -> WebPage.events("VideoEnd").stream().anyMatch(e -> e.containsKey("list"))));
        page.call("material", 2007, "hideMediaPanel", "{}");
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void emptyListPlaysNothing() {
        page.call("material", 2008, "playAudioList", "{\"list\":[],\"playIndex\":0,\"playType\":\"none\"}");
        // The condition is never met, so this always waits the full 500 ms, giving any playback
        // time to start before the checks.
        AppRun.waitFor(500, () -> false);
        // The empty list is still answered with code 1, but no track starts.
        assertEquals(1, WebPage.reply(2008).getIntValue("code"));
        assertTrue(WebPage.events("VideoStart").isEmpty());
    }

    @Test
    public void notificationWhilePagePausedAndItsActionPausesTheList() throws Exception {
        page.call("material", 2009, "playAudioList", "{\"list\":[\"" + longFile()
                + "\"],\"playIndex\":0,\"playType\":\"none\",\"enableInfo\":\"info\"}");
        assertTrue(AppRun.waitFor(10000, () -> !WebPage.events("onPreparedStart").isEmpty()));
        // seekTo takes per-mille of the duration
        page.call("material", 2005, "seekTo", "{\"progress\":500}");
        // Half of 600000 ms is 300000, the position awaited here.
        assertTrue(AppRun.waitFor(3000, () -> CoreAudioControl.getInstance(Lite.getContext()).getCurrentPosition() >= 300000));
        // Pausing the page brings up the notification without pausing the audio, as the empty
        // VideoPause list below shows.
        page.controller.pause();
        NotificationManager nm = (NotificationManager) Lite.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // 412 is the id the notification is looked up by; the same id is checked again after the
        // swipe.
        Notification n = shadowOf(nm).getNotification(412);
        assertNotNull(n);
        assertTrue(WebPage.events("VideoPause").isEmpty());
        // prev, play/pause, next: the middle one pauses the list
        n.actions[1].actionIntent.send();
        assertTrue(AppRun.waitFor(5000, () -> !WebPage.events("VideoPause").isEmpty()));
        // swiping it away toggles back to playing and takes the notification away
        int starts = WebPage.events("VideoStart").size();
        shadowOf(nm).getNotification(412).deleteIntent.send();
        // The count taken before the swipe tells a new VideoStart apart from those already
        // recorded.
        assertTrue(AppRun.waitFor(5000, () -> WebPage.events("VideoStart").size() > starts));
        // After the swipe, no notification with that id is left.
        assertNull(shadowOf(nm).getNotification(412));
    }

    @Test
    public void offlineAudioIsDownloadedRetriedListedPlayedAndDeleted() throws Exception {
        // The first request for /a.wav fails, so the download has to retry to finish.
        server.failures.put("/a.wav", new java.util.concurrent.atomic.AtomicInteger(1));
        // One grade with one unit holding one audio item whose url is a.wav.
        String grade = "{\"grade_list\":[{\"gradeid\":\"g1\",\"gradename\":\"G1\",\"grade_order\":1,\"unit_list\":["
                + "{\"material_id\":\"m1\",\"unit_name\":\"U1\",\"unit_order\":1,\"audio_list\":["
                + "{\"audio_id\":\"a1\",\"name\":\"A\",\"url\":\"" + server.url("/a.wav") + "\"}]}]}]}";
        page.call("material", 2010, "startDownLoad", grade);
        // The start call's result carries an inner code of 200.
        assertEquals(200, WebPage.reply(2010).getJSONObject("result").getIntValue("code"));
        // The download counts as done once the table lists no errors.
        assertTrue(AppRun.waitFor(15000, () -> DownLoadTable.getInstance().readDownLoadError().isEmpty()));
        // Two hits: the failed first request and the retry that succeeded.
        assertEquals(2, server.hits("/a.wav"));

        page.call("material", 2011, "queryAudioList", "{\"gradeid\":\"g1\",\"material_id\":\"m1\"}");
        JSONObject item = WebPage.reply(2011).getJSONObject("result").getJSONArray("appresult").getJSONObject(0);
        // The listed item is in the finished state, and its path points at a saved file holding
        // exactly the served bytes.
        assertEquals(DownLoadTable.STATE_DONE, item.getIntValue("state"));
        File file = new File(item.getString("path"));
        assertArrayEquals(WebPage.wav(1500), Files.readAllBytes(file.toPath()));
        page.call("material", 2012, "queryUnitList", "{}");
        // The unit list holds the unit under its material_id m1.
        assertEquals("m1", WebPage.reply(2012).getJSONObject("result").getJSONArray("appresult")
                .getJSONObject(0).getJSONArray("unit_list").getJSONObject(0).getString("material_id"));

        // the list plays the downloaded file, not the url
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The list names the url, but the media info is registered for the saved file's path.
        page.call("material", 2013, "playAudioList", "{\"list\":[\"" + server.url("/a.wav")
                + "\"],\"playIndex\":0,\"playType\":\"none\",\"enableInfo\":\"info\"}");
        assertTrue(AppRun.waitFor(10000, () -> !WebPage.events("onPreparedStart").isEmpty()));
        // The hit count is still two after preparation, so the url was not fetched again.
        assertEquals(2, server.hits("/a.wav"));

        page.call("material", 2014, "deleteUnitList", "{\"unit_id\":\"m1\"}");
        // Deleting the unit by its material id removes both the saved file and every download row.
        assertFalse(file.exists());
        assertTrue(DownLoadTable.getInstance().queryDownload().isEmpty());
    }
}
