/*
 * Bridges JS payment requests to native Wx and Ali payment flows. payWx and payAli take a JSON
 * string from the hybrid page and hand the real work to Lite.task.post. They answer the JS
 * callback with success right away, so that answer means only that the request was taken, not that
 * payment finished. The Impl methods parse the order and launch H5PayDemoActivity with a Wx URL or
 * the zfb value. When the payment app is missing or the order says FAIL, the two showFail methods
 * build a PromptDialog through Lite.task.ui.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovo.base.alipay.H5PayDemoActivity;
import com.quavovo.bean.result.WxPayOrderData;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;

public class PayApi implements JsPlugin {
    public static String RegisterName = "pay";

    //支付 微信
    public static void payWx(HybridInterface hybrid, final String param, final JSCallback callback) {

        L.i(RegisterName, "payWx->", param);


        // With no hybrid there is no activity to show UI on, so nothing is posted, yet the
        // callback below still reports success.
        if (hybrid != null) {
            final Activity activity = hybrid.getActivity();
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    payWeiXinImpl(activity, param, callback);
                }
            });
        }

        callback.applySuccess();


    }

    public static void payAli(HybridInterface hybrid, String jsonStr, final JSCallback callback) {

        L.i(RegisterName, "payAli->", jsonStr);

        if (hybrid != null) {
            final Activity activity = hybrid.getActivity();
            final JSONObject json = JSON.parseObject(jsonStr);

            // The install check runs before anything is posted, so a missing app shows the tips
            // dialog instead of attempting a launch.
            final boolean hasAli = checkAliPayInstalled();

            if (hasAli) {
                Lite.task.post(new Runnable() {
                    @Override
                    public void run() {
                        payALiImpl(activity, json, callback);
                    }
                });
            } else {
                showFailDialogTips(activity,
                        activity.getString(R.string.no_has_pay_ali));
            }
        }

        callback.applySuccess();
    }

    public static boolean checkAliPayInstalled() {
        Context context = Lite.getContext();
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            return true;
        }
        return false;
    }

    private static void payWeiXinImpl(final Activity activity, String json, JSCallback callback) {
        // Maps the JSON onto WxPayOrderData; a null result takes the generic error dialog in the
        // else branch.
        WxPayOrderData orderData = JSON.parseObject(json, WxPayOrderData.class);
        if (orderData != null) {
            // An IWXAPI with no app id is enough here, since it is used only to ask whether the Wx
            // app is installed.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
            if (api.isWXAppInstalled()) {
                //OK has Wxin
                if (TextUtils.equals(orderData.getReturn_code(), "FAIL")) {
                    PayApi.showFailDialog(activity, orderData.getReturn_msg());
                } else {
                    H5PayDemoActivity.startWx(activity, orderData.getUrl());
                }
            } else {
                PayApi.showFailDialogTips(activity,
                        activity.getString(R.string.no_has_pay_wxin));
            }
        } else {
            PayApi.showFailDialog(activity, activity.getString(R.string.pay_result_error));
            L.d("payWeiXin", "Error");
        }
    }

    /**
     * Launches the Ali flow only when the zfb field is non-empty; an empty or missing value does
     * nothing, and the method returns true in every case.
     */
    private static boolean payALiImpl(final Activity activity, JSONObject object, JSCallback callback) {
        String zfb = object.getString("zfb");
        if (!TextUtils.isEmpty(zfb)) {
            H5PayDemoActivity.startAli(activity, zfb);
        }
        return true;
    }

    /**
     * Wraps msg in the pay_ing_fail format string through String.format: a null or empty msg is
     * formatted as an empty string, while a msg such as timeout is placed into the format text.
     */
    public static void showFailDialog(final Activity activity, final String msg) {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                String failFormat = activity.getString(R.string.pay_ing_fail);
                String s = "";
                if (!TextUtils.isEmpty(msg)) {
                    s = msg;
                    L.i("Pay", s);
                }
                String content = String.format(failFormat, s);
                PromptDialog mOptionDlg = new PromptDialog(activity, 0);
                mOptionDlg.setContentText(content);
                mOptionDlg.setPositiveListener(R.string.action_ok, new OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                // The dialog is shown only if the activity is not destroyed, because the deferred
                // task can run after the page has gone away.
                if (!ActivityUtil.isDestroyed(activity)) {
                    mOptionDlg.show();
                }
            }
        });


    }

    /**
     * Same dialog as showFailDialog, but msg is shown as given, without the failure format around
     * it.
     */
    public static void showFailDialogTips(final Activity activity, final String msg) {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                String content = msg;
                PromptDialog mOptionDlg = new PromptDialog(activity, 0);
                mOptionDlg.setContentText(content);
                mOptionDlg.setPositiveListener(R.string.action_ok, new OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                if (!ActivityUtil.isDestroyed(activity)) {
                    mOptionDlg.show();
                }
            }
        });

    }
}
