/*
 * Receives the answers WeChat sends back to this app. Every intent, from onCreate or onNewIntent,
 * goes through handle, which builds the WeChat API object once and lets it call onReq or onResp on
 * this activity. onResp chooses the case by command type and error code and passes the result on,
 * and the activity then closes itself.
 */
package com.cytetor.quavovo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import drl.arch.hybrid.api.ShareApi;
import drl.arch.hybrid.share.WxAuthUtil;

/**
 * WeChat's answer activity (it must be <package>.wxapi.WXEntryActivity). Hands the answers on:
 * a successful share to ShareApi.runShareCallback, a sign-in code to WxAuthUtil.runCallback, and a
 * subscribe-message answer to WxAuthUtil.runCallSubscribe. Finishes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntry";

    /**
     * Created on the first intent and reused for later ones while this activity lives.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            if (api == null) {
                // A missing config passes a null app id to the factory.
                String appId = Lite.appConf == null ? null : Lite.appConf.getWxAappKey();
                api = WXAPIFactory.createWXAPI(this, appId, false);
            }
            api.handleIntent(intent, this);
        } catch (Exception e) {
            L.i(TAG, "handleIntent->error ", e.toString());
        }
        // Reached after success or failure alike, so the activity always closes.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are only logged; -1 marks a null request.
        L.i(TAG, "onReq->", req == null ? -1 : req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp == null) {
            return;
        }
        L.i(TAG, "onResp->type=", resp.getType(), ",errCode=", resp.errCode);
        int type = resp.getType();
        if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Only a successful share runs the callback; any other error code does nothing.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ShareApi.runShareCallback();
            }
        } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            // The code is taken only on ERR_OK for a SendAuth.Resp; without a worker queue it is
            // not passed on.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
                final String code = ((SendAuth.Resp) resp).code;
                // The callback makes an HTTP call, so it runs off the UI thread.
                if (Lite.task != null) {
                    Lite.task.post(new Runnable() {
                        @Override
                        public void run() {
                            WxAuthUtil.runCallback(code);
                        }
                    });
                }
            }
        } else if (type == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            // Subscribe answers are passed on whatever their error code, so the callee sees
            // failures too.
            if (resp instanceof SubscribeMessage.Resp) {
                WxAuthUtil.runCallSubscribe((SubscribeMessage.Resp) resp);
            }
        }
    }
}
