/*
 * JS-callable plugin methods for WeChat authorization and phone dialing. Each parses a JSON
 * parameter string and answers through JSCallback. wxAuth checks for the WeChat app and then
 * always hands the request to WxAuthUtil. call validates the number and delegates to call2, which
 * opens the dialer from the page's Activity or from the app context.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.share.WxAuthUtil;

/**
 * 授权相关：微信登录授权、拨打电话
 */
public class AuthApi implements JsPlugin {
    public static String RegisterName = "auth";

    /**
     * 微信授权登录，授权结果由 WXEntryActivity 经 WxAuthUtil.runCallback(code) 送到 callback 地址
     * {"appid":"","scope":"snsapi_userinfo","state":"","callback":"https://...?..."}
     */
    public static void wxAuth(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "wxAuth->", param);
        // An empty param becomes an empty object, so every field reads as null instead of
        // throwing.
        JSONObject json = TextUtils.isEmpty(param) ? new JSONObject() : JSON.parseObject(param);
        String appId = json.getString("appid");
        String scope = json.getString("scope");
        String state = json.getString("state");
        String callUrl = json.getString("callback");
        // The installation check uses the page's appid when one is given, otherwise the configured
        // app key. The auth request itself still receives the raw appid, which may be null.
        String checkId = TextUtils.isEmpty(appId) ? Lite.appConf.getWxAappKey() : appId;
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(Lite.getContext(), checkId, false);
        boolean installed = iwxapi.isWXAppInstalled();
        // 未安装微信时由 sendWXAuth 提示
        WxAuthUtil.sendWXAuth(appId, scope, state, callUrl);
        // RESULT_OK here only means the request was sent while WeChat is installed, not that the
        // user authorized.
        if (installed) {
            JSCallback.call(callback, JSCallback.RESULT_OK, null);
        } else {
            JSCallback.call(callback, JSCallback.RESULT_ERROR, "未安装微信");
        }
    }

    /**
     * 拨打电话 {"tel":"10086"}
     */
    public static void call(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "call->", param);
        JSONObject json = TextUtils.isEmpty(param) ? new JSONObject() : JSON.parseObject(param);
        String tel = json.getString("tel");
        if (TextUtils.isEmpty(tel)) {
            JSCallback.call(callback, JSCallback.RESULT_ERROR, "tel为空");
            return;
        }
        // Without a hybrid, call2 falls back to the application context.
        call2(hybrid != null ? hybrid.getActivity() : null, tel);
        // Success is reported as soon as the dialer intent has been tried; a failure inside call2
        // is only logged.
        JSCallback.call(callback, JSCallback.RESULT_OK, null);
    }

    /**
     * 打开拨号页面
     *
     * @param tel "tel:10086" 或 "10086"
     */
    public static void call2(Activity activity, String tel) {
        if (TextUtils.isEmpty(tel)) {
            return;
        }
        // Both "10086" and "tel:10086" end up as tel:10086, so the prefix is never doubled.
        String uri = tel.startsWith("tel:") ? tel : "tel:" + tel;
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        try {
            // A finishing Activity is skipped in favour of the app context. Starting from that
            // context needs FLAG_ACTIVITY_NEW_TASK, because it is outside any task.
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(intent);
            } else {
                Context context = Lite.getContext();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            L.e(RegisterName, e);
        }
    }
}
