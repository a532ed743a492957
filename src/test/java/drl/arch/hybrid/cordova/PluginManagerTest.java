/*
 * Opens a page through PageRun and checks that PluginManager has every plugin name registered,
 * that calls reach a plugin both through prompt() and through URL interception, and that unknown
 * plugins, unknown methods, a missing port, bad JSON and a missing parameter each get the bridge's
 * error answer.
 */
package drl.arch.hybrid.cordova;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;

import drl.arch.hybrid.PageRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    /**
     * Each name must be registered when the page opens; a missing one fails with its name as the
     * assertion message.
     */
    private static final String[] PLUGINS = {"page", "okhttp", "runtime", "setting", "share", "pay", "push",
            "speech", "material", "media", "video", "cache", "auth", "home", "chat"};

    /** From the app's start every plugin is registered, and a page call reaches one by prompt() or by URL. */
    @Test
    public void startRegistersPluginsAndCallsReachThem() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");
        for (String name : PLUGINS) {
            assertTrue(name, PluginManager.isRegister(name));
        }
        JSONObject reply = page.call("runtime", "hasApiMethod", "{\"apiName\":\"okhttp\",\"methodName\":\"asynPost\"}");
        // Top-level code 1 means the bridge delivered the call; result.code 200 means
        // okhttp.asynPost exists.
        assertEquals(1, reply.getIntValue("code"));
        assertEquals(200, reply.getJSONObject("result").getIntValue("code"));

        // as a navigation (iframe src), the scheme lower-cased by the WebView
        String url = "quickhybridjsbridge://runtime:4999/getHybridVersion";
        // Returning true means the WebView client consumed the bridge URL instead of navigating;
        // the reply is then found by its "responseId":"4999" text.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url));
        assertEquals("7.0.0", page.reply("\"responseId\":\"4999\"").getJSONObject("responseData").getJSONObject("result").getString("version"));
    }

    /** Unknown plugin, unknown method, a bad message and an empty parameter, each answered as the bridge says. */
    @Test
    public void bridgeRules() throws Exception {
        PageRun page = PageRun.open("https://web.example/index.html");

        JSONObject reply = page.call("nosuch", "run", "{}");
        assertEquals(0, reply.getIntValue("code"));
        assertEquals("nosuch未注册", reply.getString("msg"));

        reply = page.call("runtime", "nosuch", "{}");
        assertEquals(0, reply.getIntValue("code"));
        assertEquals("runtime.nosuch未找到", reply.getString("msg"));

        // no callback port: answered to the page's error handler
        assertEquals("port为空", page.prompt("QuickHybridJSBridge://runtime/getAppInfo"));
        JSONObject error = page.reply("handleError").getJSONObject("data");
        assertEquals("3000", error.getString("errorCode"));
        assertEquals("QuickHybridJSBridge://runtime/getAppInfo", error.getString("errorUrl"));

        // a parameter that throws in the plugin is answered with the exception
        reply = page.call("runtime", "hasApiMethod", "not json");
        assertEquals(0, reply.getIntValue("code"));
        assertTrue(reply.getString("msg"), reply.getString("msg").contains("JSONException"));

        // no parameter: the plugin gets "{}"
        reply = page.call("runtime", "hasApiMethod", null);
        // The plugin sees "{}", so apiName is missing; result.code 0 says the lookup failed, not
        // the bridge.
        assertEquals("apiName=null", reply.getJSONObject("result").getString("msg"));
        assertEquals(0, reply.getJSONObject("result").getIntValue("code"));
    }
}
