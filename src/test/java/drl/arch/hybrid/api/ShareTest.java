package drl.arch.hybrid.api;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share plugin from a page, with WeChat's answers coming back through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void linkSharedToFriendIsAnswered() throws Exception {
        PageHost.installWeChat();
        WebView page = PageHost.openPage("https://h5.example/share.html");
        PageHost.call(page, "QuickHybridJSBridge://share:7001/shareLink?"
                + "{\"url\":\"https://h5.example/a.html\",\"title\":\"T\",\"desc\":\"D\",\"showType\":\"3\"}");
        Intent req = PageHost.sentToWeChat(10000);
        assertNotNull(req);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        PageHost.answerFromWeChat(resp);
        JSONObject reply = PageHost.reply(page, "7001", 5000);
        assertNotNull(reply);
        assertEquals(200, reply.getJSONObject("responseData").getJSONObject("result").getIntValue("code"));
    }

    @Test
    public void refusedShareGetsNoSuccess() throws Exception {
        PageHost.installWeChat();
        WebView page = PageHost.openPage("https://h5.example/share.html");
        PageHost.call(page, "QuickHybridJSBridge://share:7002/shareLink?"
                + "{\"url\":\"https://h5.example/a.html\",\"title\":\"T\",\"showType\":\"2\"}");
        Intent req = PageHost.sentToWeChat(10000);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        PageHost.answerFromWeChat(resp);
        assertNull(PageHost.reply(page, "7002", 1000));
    }

    @Test
    public void withoutWeChatTheShareFails() throws Exception {
        WebView page = PageHost.openPage("https://h5.example/share.html");
        PageHost.call(page, "QuickHybridJSBridge://share:7003/shareImage?"
                + "{\"img\":\"https://h5.example/a.png\",\"showType\":\"3\"}");
        JSONObject reply = PageHost.reply(page, "7003", 5000);
        assertNotNull(reply);
        assertEquals(0, reply.getJSONObject("responseData").getJSONObject("result").getIntValue("code"));
        assertNull(PageHost.sentToWeChat(300));
    }

    @Test
    public void subscribeAnswerReachesThePage() throws Exception {
        PageHost.installWeChat();
        WebView page = PageHost.openPage("https://h5.example/share.html");
        PageHost.call(page, "QuickHybridJSBridge://share:7004/sendWXSubOneMsg?"
                + "{\"scene\":12,\"templateID\":\"tpl1\",\"reserved\":\"r1\",\"callurl\":\"onSubscribe\"}");
        assertTrue(AppRun.waitFor(10000, () -> PageHost.WeChatProvider.query != null));
        assertTrue(Arrays.asList(PageHost.WeChatProvider.query).containsAll(Arrays.asList("12", "tpl1", "r1")));

        // WeChat hands the user's choice back inside a message shown from WeChat
        ShowMessageFromWX.Req answer = new ShowMessageFromWX.Req();
        answer.message = new WXMediaMessage();
        answer.message.messageExt = "weixin://subscribe?wx_internal_resptype=subscribemessage"
                + "&openid=open1&template_id=tpl1&scene=12&action=confirm&reserved=r1&ret=0";
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        PageHost.sendFromWeChat(bundle);
        JSONObject reply = PageHost.reply(page, "onSubscribe", 5000);
        assertNotNull(reply);
        JSONObject data = reply.getJSONObject("data");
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
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            PageHost.installWeChat();
            WebView page = PageHost.openPage("https://h5.example/login.html");
            String callback = "http://127.0.0.1:" + server.getAddress().getPort() + "/wx/login?from=app";
            PageHost.call(page, "QuickHybridJSBridge://auth:7005/wxAuth?{\"callback\":\"" + callback + "\"}");
            Intent req = PageHost.sentToWeChat(10000);
            assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));

            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "code42";
            PageHost.answerFromWeChat(resp);
            assertTrue(AppRun.waitFor(10000, () -> query[0] != null));
            assertEquals("from=app&code=code42", query[0]);
        } finally {
            server.stop(0);
        }
    }
}
