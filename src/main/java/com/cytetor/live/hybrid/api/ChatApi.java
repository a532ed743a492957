/*
 * Forwards a chat message from the web page to the RTM client: the payload's "type" picks a
 * channel send ("1"), a peer-to-peer send ("2") or a forced channel send ("4"), with "account" as
 * target and "data" as text. The JS callback is acknowledged with success even when the payload is
 * empty, the client is missing or the type matches no branch.
 */
package com.cytetor.live.hybrid.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.cordova.JSCallback;

public class ChatApi implements JsPlugin {
    public static String RegisterName = "chat";

    public static void routeChatToApp(HybridInterface hybridBridge, String data, JSCallback jsCallbackContext) {
        L.i(RegisterName, "->routeChatToApp->", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject contentJJSONObject = JSON.parseObject(data);

            String type = contentJJSONObject.getString("type");
            String msg = contentJJSONObject.getString("data");
            String userId = contentJJSONObject.getString("account");

            IRtmClient rtmClient = IRtmClient.getInstance();
            if(rtmClient != null) {
                // A missing "type" reads as null, which TextUtils.equals matches to none of the
                // branches, so nothing is sent.
                if (TextUtils.equals(type, "1")) {
                    rtmClient.sendChannelMessage(userId,msg);
                } else if(TextUtils.equals(type,"2")) {
                    rtmClient.sendP2PMessage(userId,msg,"");
                }else if(TextUtils.equals(type,"4")){
                    rtmClient.sendChannelMessageForce(userId,msg);
                }
            }
        }
        jsCallbackContext.applySuccess();
    }

    public static void routeChatToWeb() {

    }

}
