/*
 * Runs the page plugin through one PageRun the way page script would, checking each reply and the
 * Android change it should cause. setTitle and openWebView report success as result.code 200,
 * while exitWebView is checked by its top-level code 1. The intent captured from openWebView is
 * fed back into PageRun.open, so the landscape half depends on that call succeeding.
 */
package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.activitys.AboutActivity;
import com.quavovo.framework.cache.Keys;

import drl.arch.hybrid.PageRun;
import drl.arch.hybrid.event.EventManager;
import drl.arch.hybrid.ui.HybridHorizontalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageApiTest {

    /** The page sets its title, opens a landscape page and About; the landscape page reads its value, posts an event and exits. */
    @Test
    public void pagePlugin() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        assertEquals(200, page.call("page", "setTitle", "{\"title\":\"单元\"}").getJSONObject("result").getIntValue("code"));
        assertEquals("单元", page.activity.getToolBarHelper().getTitle());

        assertEquals(200, page.call("page", "openWebView", "{\"url\":\"https://web.example/h.html\",\"screen\":\"landscape\"}")
                .getJSONObject("result").getIntValue("code"));
        // getNextStartedActivity returns started intents in order and removes each one it returns,
        // so the landscape intent must be taken before openNewPage queues the About intent.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(HybridHorizontalActivity.class.getName(), intent.getComponent().getClassName());
        page.call("page", "openNewPage", "{\"pageCode\":\"app_ui_about\",\"title\":\"关于\"}");
        assertEquals(AboutActivity.class.getName(), shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
        PageRun landscape = PageRun.open(page.activity, intent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.activity.getRequestedOrientation());

        // The value under Keys.KEY_URL is expected to be the url handed to openWebView, carried in
        // the intent.
        JSONObject value = landscape.call("page", "getPageValue", "{\"key\":\"" + Keys.KEY_URL + "\"}").getJSONObject("result");
        assertEquals("https://web.example/h.html", value.getString("data"));

        // A one-element array lets the listener lambda store what it receives, since captured
        // locals must be effectively final; the event below should leave "CLEAR_LOAD_TIME:1".
        final String[] event = new String[1];
        EventManager.getInstance().addOnEventListener((name, id, data) -> event[0] = name + ":" + data.getString("n"));
        landscape.call("page", "onAppEvent", "{\"event\":\"CLEAR_LOAD_TIME\",\"data\":{\"n\":\"1\"}}");
        // waitFor's outcome is not checked; the assertEquals after it reports a listener that
        // never fired.
        AppRun.waitFor(5000, () -> event[0] != null);
        assertEquals("CLEAR_LOAD_TIME:1", event[0]);

        assertEquals(1, landscape.call("page", "exitWebView", "{}").getIntValue("code"));
        assertTrue(landscape.activity.isFinishing());
    }
}
