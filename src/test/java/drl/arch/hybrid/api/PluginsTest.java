/*
 * Exercises the runtime, setting, push, cache, auth and home plugins, each test opening a fresh
 * page with PageRun and checking both the JSON reply and the Android state the call should change.
 * Most calls go through result(), which requires the outer code 1 and returns the inner result
 * object, where some methods report their own code such as 200 or 0. Side effects are read from
 * Robolectric shadows: started intents, granted permissions, posted notifications, log lines, the
 * WebView's client and the activity's result intent.
 */
package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.appbuilder.ClientCompat;
import com.quavovo.framework.Lite;

import drl.arch.hybrid.PageRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The plugins runtime, setting, push, cache, auth and home, each called as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * A reply passed here must carry code 1 at the top level, so a failed call stops the test
     * right here rather than on a missing field later.
     */
    private static JSONObject result(JSONObject reply) {
        assertEquals(1, reply.getIntValue("code"));
        return reply.getJSONObject("result");
    }

    @Test
    public void runtime() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        JSONObject info = result(page.call("runtime", "getAppInfo", null));
        assertEquals("Android", info.getString("os"));
        assertEquals(Lite.getContext().getPackageName(), info.getString("pkg"));
        assertEquals("7.0.0", result(page.call("runtime", "getHybridVersion", "{}")).getString("version"));
        assertEquals(1, page.call("runtime", "log", "{\"tag\":\"PAGE-LOG\",\"text\":\"hello\"}").getIntValue("code"));
        // The log line is polled for up to 5 s instead of read once; the expected shape is
        // "[tag]text", so tag PAGE-LOG and text hello must give "[PAGE-LOG]hello" after trimming.
        assertTrue(AppRun.waitFor(5000, () -> ShadowLog.getLogs().stream().anyMatch(l -> "[PAGE-LOG]hello".equals(l.msg.trim()))));
    }

    @Test
    public void setting() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        // Only the camera is granted, so querySetting should report camera 1 and mic 0.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // putUserInfo is written before the query so that it has a known value, 0, to report.
        page.call("setting", "openSetting", "{\"settingName\":\"putUserInfo\",\"settingValue\":\"0\"}");
        JSONObject settings = result(page.call("setting", "querySetting", null)).getJSONObject("appresult");
        assertEquals(1, settings.getIntValue("camera"));
        assertEquals(0, settings.getIntValue("mic"));
        assertEquals(0, settings.getIntValue("putUserInfo"));

        assertEquals(200, result(page.call("setting", "openSetting", "{\"settingName\":\"camera\",\"settingValue\":\"1\"}")).getIntValue("code"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent carries a package: URI, so its scheme-specific part is the bare
        // package name.
        assertEquals(page.activity.getPackageName(), intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void push() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        NotificationManager nm = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted on channel "push" so clearAllPush has something to remove;
        // the shadow's count must go from 1 to 0.
        nm.notify(7, new NotificationCompat.Builder(page.activity, "push").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        assertEquals(1, shadowOf(nm).size());
        assertEquals(200, result(page.call("push", "clearAllPush", null)).getIntValue("code"));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void cacheAndLogout() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        page.call("cache", "setItem", "{\"key\":\"grade\",\"value\":{\"id\":3}}");
        assertEquals("{\"id\":3}", result(page.call("cache", "getItem", "{\"key\":\"grade\"}")).getString("data"));
        // After stopClient(false) the same key must read back null, so the cached item does not
        // outlive the client.
        ClientCompat.stopClient(false);
        assertNull(result(page.call("cache", "getItem", "{\"key\":\"grade\"}")).getString("data"));
    }

    @Test
    public void auth() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        // a tel: link in the page
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "tel:10086"));
        Intent dial = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // WeChat sign-in without WeChat on the device
        JSONObject reply = result(page.call("auth", "wxAuth", "{\"scope\":\"snsapi_userinfo\"}"));
        // The outer envelope still succeeds; the missing app shows only in the inner code 0 and
        // its message.
        assertEquals(0, reply.getIntValue("code"));
        assertEquals("未安装微信", reply.getString("msg"));
    }

    @Test
    public void homeTabAndBackHome() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        ViewPager pager = find(page.home.getWindow().getDecorView());
        assertEquals(200, result(page.call("home", "setTabSelect", "{\"index\":1}")).getIntValue("code"));
        // waitFor's outcome is not checked; the assertEquals after it fails if the pager never
        // reaches item 1.
        AppRun.waitFor(5000, () -> pager.getCurrentItem() == 1);
        assertEquals(1, pager.getCurrentItem());

        page.call("home", "backHome", "{}");
        assertTrue(page.activity.isFinishing());
        // backHome must both finish the page and leave a result intent that
        // HomeApi.isActionBackHome accepts.
        assertTrue(HomeApi.isActionBackHome(shadowOf(page.activity).getResultIntent()));
    }

    /**
     * Depth-first search for the first ViewPager, testing the view itself before its children in
     * index order. Returns null when the tree holds none, and the caller then fails at its first
     * use of the pager.
     */
    private static ViewPager find(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
