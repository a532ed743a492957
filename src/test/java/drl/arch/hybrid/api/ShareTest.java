package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import drl.arch.hybrid.PageRun;
import drl.arch.hybrid.R;
import drl.arch.hybrid.share.ShareWxDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The share plugin from a page, with WeChat's answers coming back through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void linkSharedToFriendIsAnswered() throws Exception {
        HostApps.installWeChat();
        PageRun page = PageRun.open("https://h5.example/share.html");
        // Sent through prompt() with responseId 7001, so the answer is looked for later in the
        // page's output by that id.
        page.prompt(PageRun.message("share", 7001, "shareLink",
                "{\"url\":\"https://h5.example/a.html\",\"title\":\"T\",\"desc\":\"D\",\"showType\":\"1\"}"));
        // the share sheet: WeChat friend chosen
        Dialog sheet = ShadowDialog.getLatestDialog();
        // A link share is expected to open ShareWxDialog first; clicking view_wx picks the friend
        // target, which the sent request must carry as WXSceneSession.
        assertTrue(sheet instanceof ShareWxDialog && sheet.isShowing());
        sheet.findViewById(R.id.view_wx).performClick();
        Intent req = HostApps.sentToWeChat(10000);
        assertNotNull(req);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        HostApps.answerFromWeChat(resp);
        // The reply is matched on the text "responseId":"7001", and responseData.result.code 200
        // is what marks the share a success.
        JSONObject reply = page.reply("\"responseId\":\"7001\"");
        assertEquals(200, reply.getJSONObject("responseData").getJSONObject("result").getIntValue("code"));
    }

    @Test
    public void refusedImageShareGetsNoSuccess() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 64 x 64 PNG is encoded once and served from memory; the response length comes
        // from png.size() before the body is written.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            HostApps.installWeChat();
            PageRun page = PageRun.open("https://h5.example/share.html");
            String img = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            // With showType "2" no share sheet is handled; the request is expected to go straight
            // out with the timeline scene.
            page.prompt(PageRun.message("share", 7002, "shareImage", "{\"img\":\"" + img + "\",\"showType\":\"2\"}"));
            Intent req = HostApps.sentToWeChat(10000);
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            HostApps.answerFromWeChat(resp);
            // A condition that is never true turns waitFor into a fixed 1 s pause, giving a late
            // reply time to appear before the check.
            AppRun.waitFor(1000, () -> false);
            String last = shadowOf(page.webView).getLastLoadedUrl();
            // Only the last loaded URL is checked: after the user cancels, no reply with
            // responseId 7002 may have been loaded.
            assertFalse(last != null && last.contains("\"responseId\":\"7002\""));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutWeChatTheShareFails() throws Exception {
        PageRun page = PageRun.open("https://h5.example/share.html");
        JSONObject reply = page.call("share", "shareImage", "{\"img\":\"https://h5.example/a.png\",\"showType\":\"3\"}");
        assertEquals(0, reply.getJSONObject("result").getIntValue("code"));
        // The 300 ms wait confirms nothing reaches WeChat once the reply has reported inner code
        // 0.
        assertNull(HostApps.sentToWeChat(300));
    }

    @Test
    public void subscribeAnswerReachesThePage() throws Exception {
        HostApps.installWeChat();
        PageRun page = PageRun.open("https://h5.example/share.html");
        page.prompt(PageRun.message("share", 7004, "sendWXSubOneMsg",
                "{\"scene\":12,\"templateID\":\"tpl1\",\"reserved\":\"r1\",\"callurl\":\"onSubscribe\"}"));
        // WeChatProvider.query is polled until the app has queried it; it must then contain the
        // scene, template id and reserved value from the message.
        assertTrue(AppRun.waitFor(10000, () -> HostApps.WeChatProvider.query != null));
        assertTrue(Arrays.asList(HostApps.WeChatProvider.query).containsAll(Arrays.asList("12", "tpl1", "r1")));

        // WeChat hands the user's choice back inside a message shown from WeChat
        ShowMessageFromWX.Req answer = new ShowMessageFromWX.Req();
        answer.message = new WXMediaMessage();
        answer.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage"
                + "&openid=open1&template_id=tpl1&scene=12&action=confirm&reserved=r1&ret=0";
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        // The page handler is chosen by callurl "onSubscribe", and its data must carry the fields
        // from messageExt's query, with scene read back as the number 12.
        HostApps.sendFromWeChat(bundle);
        JSONObject data = page.reply("\"handlerName\":\"onSubscribe\"").getJSONObject("data");
        assertEquals("open1", data.getString("openid"));
        assertEquals("confirm", data.getString("action"));
        assertEquals(12, data.getIntValue("scene"));
    }

    @Test
    public void signInCodeReachesTheCallback() throws Exception {
        final String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wx/login", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            // Length -1 sends the 200 status with no body; only the recorded query matters.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            HostApps.installWeChat();
            PageRun page = PageRun.open("https://h5.example/login.html");
            String callback = "http://127.0.0.1:" + server.getAddress().getPort() + "/wx/login?from=app";
            page.prompt(PageRun.message("auth", 7005, "wxAuth", "{\"callback\":\"" + callback + "\"}"));
            Intent req = HostApps.sentToWeChat(10000);
            // No scope was passed, so snsapi_userinfo is the value the app is expected to fill in.
            assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));

            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "code42";
            HostApps.answerFromWeChat(resp);
            assertTrue(AppRun.waitFor(10000, () -> query[0] != null));
            // The callback keeps its own query, from=app, and the code from WeChat's response is
            // appended, giving "from=app&code=code42".
            assertEquals("from=app&code=code42", query[0]);
        } finally {
            server.stop(0);
        }
    }
}
