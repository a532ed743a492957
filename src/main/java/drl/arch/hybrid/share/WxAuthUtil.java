package drl.arch.hybrid.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Starts WeChat login and subscribe-message requests and routes their results back. sendWXAuth
 * stores an optional callback URL in CALL_BACK; runCallback later requests that URL with the
 * returned code appended and then clears it. sendWXSubOneMsgImpl stores the JS handler in
 * mSubscribeMessageCall; runCallSubscribe delivers the response to it once as JSON and then clears
 * it. Both stores are static and hold only one pending request at a time.
 */
public class WxAuthUtil {

    /**
     * Written only by sendWXAuth when its callBack is non-empty, and set to null after every
     * runCallback.
     */
    private static String CALL_BACK = "";
    private static WxCallBack mSubscribeMessageCall;

    public static void runCallSubscribe(SubscribeMessage.Resp data) {
        // Single-shot: the stored handler is cleared after delivery, or right away when it has no
        // callback or no handler name.
        if (mSubscribeMessageCall == null) {
            return;
        }
        if (mSubscribeMessageCall.jsCallback == null
                || TextUtils.isEmpty(mSubscribeMessageCall.call)) {
            mSubscribeMessageCall = null;
            return;
        }

        String openId = data.openId;
        String template_id = data.templateID;
        String action = data.action;
        String reserved = data.reserved;
        int scene = data.scene;


        JSONObject jsonObject = new JSONObject();
        jsonObject.put("openid", openId);
        jsonObject.put("template_id", template_id);
        jsonObject.put("action", action);
        jsonObject.put("reserved", reserved);
        jsonObject.put("scene", scene);
        // appid always comes from the app configuration, even when the request used a different
        // appId.
        jsonObject.put("appid", Lite.appConf.getWxAappKey());

        JSCallback.setExt(jsonObject);
        mSubscribeMessageCall.jsCallback.applyHandlerName(mSubscribeMessageCall.call, jsonObject.toJSONString());
        mSubscribeMessageCall = null;


    }


    public static void runCallback(String code) {
        if (!TextUtils.isEmpty(CALL_BACK)) {
            String callbackUrl = CALL_BACK;
            // The code is appended with "&", so the stored URL must already have a query string:
            // "...?uid=7" with code "abc" becomes "...?uid=7&code=abc".
            callbackUrl = StringCompat.string(callbackUrl, "&code=", code);

            Request request = new Request.Builder()
                    .url(callbackUrl)
                    .build();

            OkHttpClient okHttpClient = RetrofitCompat.buildOKHttpClient();
            try {
                // execute is synchronous and blocks the calling thread until the response or an
                // error arrives; failures are only printed.
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Cleared even when no URL was stored, so a second call with the same code sends nothing.
        CALL_BACK = null;
    }

    public static void sendWXAuth(String appId, String scope, String state, String callBack) {
        final String default_appid = Lite.appConf.getWxAappKey();
        // Empty arguments fall back to the configured app id, the snsapi_userinfo scope and a
        // state built from the package name.
        final String default_state = "wechat_sdk_" + AppConf.pkg;

        if (TextUtils.isEmpty(appId)) appId = default_appid;

        if (TextUtils.isEmpty(scope)) scope = "snsapi_userinfo";

        if (TextUtils.isEmpty(state)) state = default_state;

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(Lite.getContext(), appId, false);
        iwxapi.registerApp(appId);

        // When WeChat is missing, the method returns before touching CALL_BACK, so any earlier
        // callback URL stays.
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(Lite.getContext(), R.string.no_has_pay_wxin_v1, Toast.LENGTH_LONG).show();

            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;

        // An empty callBack keeps whatever URL an earlier call stored instead of clearing it.
        if (!TextUtils.isEmpty(callBack)) {
            CALL_BACK = callBack;
        }

        iwxapi.sendReq(req);
    }

    public static void sendWXSubOneMsgImpl(String appId, final int scene, String templateID, String reserved, String call, JSCallback jsCallback) {
        final String default_appid = Lite.appConf.getWxAappKey();
        if (TextUtils.isEmpty(appId)) appId = default_appid;
        final Context context = Lite.getContext();

        final IWXAPI api = WXAPIFactory.createWXAPI(Lite.getContext(), appId, false);
        try {
            final String wxAppId = appId;
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (api != null) {
                        api.registerApp(wxAppId);
                    }
                }
            };
            context.unregisterReceiver(receiver);
            context.registerReceiver(receiver,
                    new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        } catch (Exception e) {
            api.registerApp(appId);
        }
        if (!api.isWXAppInstalled()) {
            Toast.makeText(Lite.getContext(), R.string.no_has_pay_wxin_v1, Toast.LENGTH_LONG).show();

            return;
        }

        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = scene;
        req.templateID = templateID;
        if (!TextUtils.isEmpty(reserved)) {
            req.reserved = reserved;
        }
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());

        // When call is empty, nothing is stored and any earlier pending handler stays in place.
        if (!TextUtils.isEmpty(call)) {
            WxCallBack callBack = new WxCallBack();
            callBack.call = call;
            callBack.jsCallback = jsCallback;
            mSubscribeMessageCall = callBack;
        }

        api.sendReq(req);
    }

    /**
     * Pairs the JS handler name with the callback that runCallSubscribe invokes.
     */
    public static class WxCallBack {
        public String call;
        public JSCallback jsCallback;
    }
}
