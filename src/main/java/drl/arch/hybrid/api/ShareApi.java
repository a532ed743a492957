/*
 * Shares images and links to Wx for the hybrid page and sends a Wx one-time subscribe message
 * request. shareImage and shareLink parse the JSON and build one ShareMediaItem used for both
 * moments and person targets. They store the JS callback and callurl in static fields, then either
 * show ShareWxDialog or share straight away through callShareWxImpl. Failure is reported at once
 * with code 0, but success arrives only when runShareCallback is called. That method reads the
 * stored callback, sends the success payload, clears the fields and dismisses the stored dialog;
 * because the fields are static, a second share started before then replaces the first one's
 * callback.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovo.auth.AccountCompat;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.GlideCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.share.ShareData;
import drl.arch.hybrid.share.ShareMediaItem;
import drl.arch.hybrid.share.ShareWxDialog;
import drl.arch.hybrid.share.WxAuthUtil;
import drl.arch.hybrid.share.WxUtil;

import java.util.Random;

public class ShareApi implements JsPlugin {
    public static String RegisterName = "share";

    /**
     * Set by shareImage and shareLink and cleared by runShareCallback, where it only decides which
     * branch runs.
     */
    private static String mShareCallUrl = null;
    private static JSCallback mShareJSCallback = null;
    /**
     * Last ShareWxDialog shown, dismissed by runShareCallback.
     */
    private static Dialog mShareDialog = null;

    public static void sendWXSubOneMsg(HybridInterface hybrid, String param, JSCallback callback) {
        // An empty param does nothing, and the callback is never answered.
        if (!TextUtils.isEmpty(param)) {
            JSONObject json = JSON.parseObject(param);
            Random random = new Random();
            // The default scene is a random number from 0 to 9999, replaced when the JSON gives
            // scene.
            int scene = random.nextInt(10000);
            // templateID defaults to the app config value and callurl to the literal callurl; each
            // JSON key present overrides its default, and reserved stays null unless given.
            String templateID = Lite.appConf.getWxTemplateId();
            String reserved = null;
            String callurl = "callurl";
            if (json.containsKey("scene")) {
                scene = json.getInteger("scene");
            }
            if (json.containsKey("templateID")) {
                templateID = json.getString("templateID");
            }
            if (json.containsKey("reserved")) {
                reserved = json.getString("reserved");
            }
            if (json.containsKey("callurl")) {
                callurl = json.getString("callurl");
            }
            // No activity is passed, and the callback is handed on to WxAuthUtil; this method does
            // not answer it.
            WxAuthUtil.sendWXSubOneMsgImpl(null, scene, templateID, reserved, callurl, callback);
        }
    }

    /**
     * 分享图片
     * img       图片url
     * showType  1 显示弹窗,  2 直接分享朋友圈,   3 直接分享微信好友
     *
     * @param hybrid
     * @param param
     * @param shareCallback
     */
    public static void shareImage(HybridInterface hybrid, String param, final JSCallback shareCallback) {
        // As with sendWXSubOneMsg, an empty param returns without calling back.
        if (!TextUtils.isEmpty(param)) {
            final Activity activity = hybrid.getActivity();
            JSONObject json = JSON.parseObject(param);

            String imgUrl = null;
            String showType = null;
            String callurl = null;
            String thumbImage = null;

            if (json.containsKey("img")) {
                imgUrl = json.getString("img");
            }
            if (json.containsKey("thumbImage")) {
                thumbImage = json.getString("thumbImage");
            }

            if (json.containsKey("showType")) {
                showType = json.getString("showType");
            }
            if (json.containsKey("callurl")) {
                callurl = json.getString("callurl");
            }


            // Stored before any check below, so even the not-installed path leaves this callback
            // in place until runShareCallback or the next share.
            mShareJSCallback = shareCallback;
            mShareCallUrl = callurl;

            if (!TextUtils.isEmpty(imgUrl)) {

                // Starts a download of the image through GlideCompat with no listener; the share
                // does not wait for it.
                GlideCompat.download(Lite.getContext(), imgUrl, null);
            }
            final ShareMediaItem shareMediaItem = new ShareMediaItem();
            // Title and desc are set to the literal strings title and desc; type 1 routes the item
            // to the image path in callShareWxImpl.
            shareMediaItem.setTitle("title");
            shareMediaItem.setDesc("desc");
            shareMediaItem.setType(1);
            shareMediaItem.setImg(imgUrl);
            shareMediaItem.setThumbImage(thumbImage);
            final ShareData shareData = new ShareData();
            // The same item serves both the moments and person targets, so the dialog shares
            // identical content either way.
            shareData.setShare_moments(shareMediaItem);
            shareData.setShare_person(shareMediaItem);
            // The IWXAPI is created with the configured app key and registered with it before the
            // installed check.
            final IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, Lite.appConf.getWxAappKey(), false);
            iwxapi.registerApp(Lite.appConf.getWxAappKey());
            if (iwxapi.isWXAppInstalled()) {


                // showType 2 shares to scene 1 and 3 to scene 0 without a dialog; 1, a missing
                // value or anything else shows ShareWxDialog.
                if (TextUtils.equals(showType, "1")) {
                    ShareWxDialog shareWxDialog = new ShareWxDialog(activity);
                    shareWxDialog.setShareData(shareData);
                    shareWxDialog.setIwxapi(iwxapi);
                    shareWxDialog.show();
                    mShareDialog = shareWxDialog;
                } else if (TextUtils.equals(showType, "2")) {
                    //直接分享朋友圈
                    callShareWxImpl(1, shareMediaItem, iwxapi, shareCallback);

                } else if (TextUtils.equals(showType, "3")) {

                    //直接分享微信好友
                    callShareWxImpl(0, shareMediaItem, iwxapi, shareCallback);
                } else {
                    ShareWxDialog shareWxDialog = new ShareWxDialog(activity);
                    shareWxDialog.setShareData(shareData);
                    shareWxDialog.setIwxapi(iwxapi);
                    shareWxDialog.show();
                    mShareDialog = shareWxDialog;
                }
            } else {
                // Without the Wx app, a toast is shown and the callback gets code 0 at once.
                Toast.makeText(activity, R.string.no_has_pay_wxin_v1, Toast.LENGTH_LONG).show();
                JSCallback.call(shareCallback, 0, "分享失败");
            }
        }
    }

    /**
     * @param hybrid
     * @param param         showType  1 显示弹窗,  2 直接分享朋友圈,   3 直接分享微信好友
     * @param shareCallback
     */
    public static void shareLink(HybridInterface hybrid, String param, final JSCallback shareCallback) {

        if (!TextUtils.isEmpty(param)) {
            final Activity activity = hybrid.getActivity();
            JSONObject json = JSON.parseObject(param);

            String imgUrl = null;
            String desc = null;
            String title = null;
            String url = null;
            String showType = null;
            String callurl = null;

            if (json.containsKey("img")) {
                imgUrl = json.getString("img");
            }
            if (json.containsKey("desc")) {
                desc = json.getString("desc");
            }
            if (json.containsKey("title")) {
                title = json.getString("title");
            }
            if (json.containsKey("url")) {
                url = json.getString("url");
            }
            if (json.containsKey("showType")) {
                showType = json.getString("showType");
            }
            if (json.containsKey("callurl")) {
                callurl = json.getString("callurl");
            }

            mShareJSCallback = shareCallback;
            mShareCallUrl = callurl;

            if (!TextUtils.isEmpty(imgUrl)) {
                GlideCompat.download(Lite.getContext(), imgUrl, null);
            }

            final ShareMediaItem shareMediaItem = new ShareMediaItem();
            // type 0 sends the item down the web link path in callShareWxImpl, with url, title,
            // desc and img taken from the JSON and each null if absent.
            shareMediaItem.setType(0);
            shareMediaItem.setImg(imgUrl);
            shareMediaItem.setUrl(url);
            shareMediaItem.setTitle(title);
            shareMediaItem.setDesc(desc);

            final ShareData shareData = new ShareData();
            shareData.setShare_moments(shareMediaItem);
            shareData.setShare_person(shareMediaItem);
            // Unlike shareImage, the IWXAPI here is built from the app context rather than the
            // activity.
            final IWXAPI iwxapi = WXAPIFactory.createWXAPI(Lite.getContext(), Lite.appConf.getWxAappKey(), false);
            iwxapi.registerApp(Lite.appConf.getWxAappKey());
            if (iwxapi.isWXAppInstalled()) {
                if (TextUtils.equals(showType, "1")) {
                    ShareWxDialog shareWxDialog = new ShareWxDialog(activity);
                    shareWxDialog.setShareData(shareData);
                    shareWxDialog.setIwxapi(iwxapi);
                    shareWxDialog.show();
                    mShareDialog = shareWxDialog;
                } else if (TextUtils.equals(showType, "2")) {
                    //直接分享朋友圈
                    callShareWxImpl(1, shareMediaItem, iwxapi, shareCallback);

                } else if (TextUtils.equals(showType, "3")) {

                    //直接分享微信好友
                    callShareWxImpl(0, shareMediaItem, iwxapi, shareCallback);
                } else {
                    ShareWxDialog shareWxDialog = new ShareWxDialog(activity);
                    shareWxDialog.setShareData(shareData);
                    shareWxDialog.setIwxapi(iwxapi);
                    shareWxDialog.show();
                    mShareDialog = shareWxDialog;
                }
            } else {
                Toast.makeText(activity, R.string.no_has_pay_wxin_v1, Toast.LENGTH_LONG).show();
                JSCallback.call(shareCallback, 0, "分享失败");
            }
        }

    }

    /**
     * Runs the share through Lite.task.post, choosing by item type: 0 calls WxUtil.shareWebUrl, 1
     * calls WxUtil.shareImage, and any other type does nothing. A false result answers the
     * callback with code 0; a true result sends nothing here, leaving success to runShareCallback.
     */
    private static void callShareWxImpl(final int scene, final ShareMediaItem mediaItem, final IWXAPI iwxapi, final JSCallback jsCallback) {
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                int type = mediaItem.getType();
                // 0: link, 1: image
                if (type == 0) {
                    boolean isSuc = WxUtil.shareWebUrl(scene, mediaItem, iwxapi);
                    if (!isSuc && jsCallback != null)
                        JSCallback.call(jsCallback, 0, "分享失败");
                } else if (1 == type) {
                    L.i(RegisterName, "ShareApi");
                    boolean isSuc = WxUtil.shareImage(Lite.getContext(), scene, mediaItem, iwxapi);
                    if (!isSuc && jsCallback != null) {
                        JSCallback.call(jsCallback, 0, "分享失败");
                    }


                }
            }
        });
    }


    /**
     * Sends a success payload through callExt: the account mobile and uid when an account exists,
     * the current time in ms, client android, code 200 and a success msg. The payload is the same
     * whether or not a callurl was stored; with no stored callback nothing is sent.
     */
    public static void runShareCallback() {
        L.i(RegisterName, "runShareCallback--->Succ");
        if (mShareJSCallback != null && mShareCallUrl != null) {
            AccountItem accountItem = AccountCompat.getAccountItem();
            JSONObject object = new JSONObject();
            if (accountItem != null) {
                object.put("account", accountItem.getMobile());
                object.put("uid", accountItem.getUid());
            }
            object.put("time", System.currentTimeMillis());
            object.put("client", "android");
            object.put("code", 200);
            object.put("msg", "分享成功");
            JSCallback.callExt(mShareJSCallback, object);
        } else if (mShareJSCallback != null) {
            AccountItem accountItem = AccountCompat.getAccountItem();
            JSONObject object = new JSONObject();
            if (accountItem != null) {
                object.put("account", accountItem.getMobile());
                object.put("uid", accountItem.getUid());
            }
            object.put("time", System.currentTimeMillis());
            object.put("client", "android");
            object.put("code", 200);
            object.put("msg", "分享成功");
            JSCallback.callExt(mShareJSCallback, object);
        }

        // Both fields are cleared after sending, so a repeated call does not answer the same
        // callback twice.
        mShareJSCallback = null;
        mShareCallUrl = null;

        if (mShareDialog != null) {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    // Rechecked inside the task because the field can change before it runs; a
                    // dialog that is no longer showing stays referenced until the next share
                    // replaces it.
                    if (mShareDialog != null && mShareDialog.isShowing()) {
                        mShareDialog.dismiss();
                        mShareDialog = null;
                    }
                }
            });

        }

    }

}
