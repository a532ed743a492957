package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cytetor.quavovo.AppRun;

import drl.arch.hybrid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.RecordingWebView.class)
public class VideoApiTest {
    private WebPage.Server server;
    private WebPage page;

    @Before
    public void setUp() throws Exception {
        WebPage.RecordingWebView.LOADED.clear();
        server = new WebPage.Server();
        server.files.put("/index.html", "<html></html>".getBytes());
        server.files.put("/v.wav", WebPage.wav(1500));
        page = WebPage.open(server.url("/index.html"));
    }

    @After
    public void tearDown() {
        page.controller.pause().stop().destroy();
        server.close();
    }

    @Test
    public void probeTeacher() {
        page.call("media", 3001, "playTeacherAudio", "{\"audio\":\"" + server.url("/v.wav") + "\",\"avatar\":\"\"}");
        System.out.println("PROBE reply " + WebPage.reply(3001));
        AppRun.waitFor(3000, () -> false);
        java.util.List<?> d = org.robolectric.util.ReflectionHelpers.getField(page.activity(), "disposables");
        System.out.println("PROBE popup " + d + " showing " + ((PopupWindow) d.get(0)).isShowing() + " hits " + server.hits("/v.wav"));
    }

    @Test
    public void probeVideo() {
        page.call("video", 3002, "playVideo", "{\"video_url\":\"" + server.url("/v.wav") + "\",\"video_id\":\"v1\"}");
        System.out.println("PROBE reply " + WebPage.reply(3002));
        AppRun.waitFor(8000, () -> WebPage.replies(3002).size() > 2);
        Fragment f = ((FragmentActivity) page.activity()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("PROBE fragment " + f + " msgs " + WebPage.replies(3002));
    }

    @Test
    public void probePanel() throws Exception {
        page.call("page", 3003, "openVideoPanel", "{\"url\":\"" + server.url("/v.wav") + "\"}");
        System.out.println("PROBE reply " + WebPage.reply(3003));
        Intent next = AppRun.nextStarted(page.activity(), 3000);
        System.out.println("PROBE next " + next);
        if (next != null) {
            android.app.Activity a = AppRun.start(next).get();
            AppRun.waitFor(5000, () -> false);
            System.out.println("PROBE act " + a + " finishing " + a.isFinishing());
        }
    }
}
