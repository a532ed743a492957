/*
 * Static bridge for passing JSON messages and commands between a hybrid page and the app. The
 * page's sendMessage and sendCommd calls parse the event and hand it, with its "type" value, to
 * the registered OnRouterReceiveListener. App-to-page messages go through receiveMessage: they are
 * queued until bingProxy stores the page's JSCallback, then the queue is replayed in a task posted
 * to Lite.task. Sending a command of type "13" performs that binding. All state is static and
 * shared, and reset returns it to the unbound state.
 */
package com.quavovo.ailive.hybrid.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.hybrid.listener.OnRouterReceiveListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.cordova.JSCallback;

import java.util.ArrayList;
import java.util.List;

public class AiLiveApi implements JsPlugin {
    public static String RegisterName = "ailive";
    /**
     * App-to-page messages held while initCallBack is false, in arrival order; checkCacheMessage
     * empties it on binding.
     */
    private static List<JSONObject> msgCachaItemList = new ArrayList<>();
    private static boolean initCallBack = false;
    /**
     * JS handler name for messages; bingProxy may replace it, and reset does not restore the
     * default.
     */
    private static String receiveCallback = "receiveMessage";
    private static JSCallback jsCallback;
    private static OnRouterReceiveListener routeListener;

    public static boolean isInitCallBack() {
        L.i(RegisterName, "isInitCallBack->", initCallBack);
        return initCallBack;
    }

    /**
     * Unbinds the callback and listener and drops queued messages, so later receiveMessage calls
     * queue again until the next bingProxy.
     */
    public static void reset() {
        L.i(RegisterName, "reset");
        if (msgCachaItemList != null) {
            msgCachaItemList.clear();
        }
        initCallBack = false;
        routeListener = null;
        jsCallback = null;
    }

    public static void setRouteListener(OnRouterReceiveListener listener) {
        routeListener = listener;
    }

    /**
     * Binds the page's callback and optionally renames the message handler via a "receiveMessage"
     * key in the event JSON, then replays the queued messages.
     */
    public static void bingProxy(HybridInterface webView, String event, JSCallback callback) {
        L.i(RegisterName, "--->bingProxy");
        jsCallback = callback;
        if (!TextUtils.isEmpty(event)) {
            JSONObject object = JSON.parseObject(event);
            if (object != null && object.containsKey("receiveMessage")) {
                receiveCallback = object.getString("receiveMessage");
            }
        }
        // Set before the replay so each replayed item goes straight to the page instead of being
        // queued again.
        initCallBack = true;
        checkCacheMessage();
    }

    /**
     * The page's JSON reaches the listener with its "type" value; applySuccess is still called
     * when event is empty or no listener is set.
     */
    public static void sendMessage(HybridInterface webView, String event, JSCallback callback) {
        L.i(RegisterName, "sendMessage->", event);
        if (!TextUtils.isEmpty(event)) {
            JSONObject params = JSON.parseObject(event);
            String command = params.getString("type");
            if (routeListener != null) {
                routeListener.onRouteHtmlToAppReceiveMessage(event, params, command);
            }
        }
        callback.applySuccess();
    }

    private static void checkCacheMessage() {
        try {
            // A snapshot is replayed, so items added or cleared before the posted task runs do not
            // change what it iterates.
            final List<JSONObject> cachedList = new ArrayList<JSONObject>(msgCachaItemList);
            msgCachaItemList.clear();
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    for (JSONObject item : cachedList) {
                        AiLiveApi.receiveMessage(item);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void receiveMessage(JSONObject item) {
        L.i(RegisterName, "--->receiveMessage");
        // Before binding, items wait in the queue; after it they go straight to the page.
        if (initCallBack) {
            receiveMessageImpl(item);
        } else {
            msgCachaItemList.add(item);
        }
    }

    private static void receiveMessageImpl(JSONObject item) {
        // If reset ran before a posted replay, jsCallback is null here and the item is dropped.
        if (jsCallback != null && !TextUtils.isEmpty(receiveCallback)) {
            jsCallback.applyHandlerName(receiveCallback, item.toJSONString());
        }
    }

    /**
     * Type "13" binds the page only when a listener is set, e.g.
     * {"type":"13","receiveMessage":"onMsg"} makes later messages go to "onMsg"; the listener
     * still sees the command afterwards.
     */
    public static void sendCommd(HybridInterface webView, String event, JSCallback callback) {
        L.i(RegisterName, "sendCommd->", event);
        if (!TextUtils.isEmpty(event) && routeListener != null) {
            JSONObject params = JSON.parseObject(event);
            String command = "";
            if (params.containsKey("type")) {
                command = params.getString("type");
            }

            if (TextUtils.equals(command, "13")) {
                bingProxy(webView, event, callback);
            }
            routeListener.onRouteHtmlToAppReceiveCommand(event, params, command);
        }
        callback.applySuccess();
    }

    /**
     * Unlike receiveMessage, nothing is queued: commands before binding are dropped, the handler
     * name is fixed, and callback errors are swallowed.
     */
    public static void receiveCommand(JSONObject item) {
        L.i(RegisterName, "--->receiveCommand");
        if (!initCallBack) {
            return;
        }
        try {
            if (jsCallback != null) {
                jsCallback.applyHandlerName("receiveCommand", item.toJSONString());
            }
        } catch (Exception e) {
        }
    }
}
