/*
 * Bridges the live-class RTC/RTM layer and the web page in both directions through static state.
 * Calls from the page arrive as JSON strings (send messages, stars, class state, logs, commands,
 * web events) and go to the RTM client or to listeners the app registers. Pushes back to the page
 * use the JSCallback captured by bingProxy. Until that binding sets initCallBack, incoming chat
 * messages are queued in msgCachaItemList and replayed once the page sends type "3", while
 * commands and RTC events are dropped. reset clears the queue, the bound flag and two of the three
 * listeners.
 */
package com.cytetor.live.hybrid.api;

import android.Manifest;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.hybrid.listener.OnHybridInitListener;
import com.cytetor.live.hybrid.listener.OnHybridListener;
import com.cytetor.live.hybrid.listener.OnStarsChangeListener;
import com.cytetor.live.quick.pad.TipsEventManager;
import com.cytetor.live.quick.pad.entity.TipsEvent;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.cordova.JSCallback;

import java.util.ArrayList;
import java.util.List;

public class LiveRtcApi implements JsPlugin {
    public static String RegisterName = "livertc";

    /**
     * Callback captured by the latest bingProxy call; every push to the page goes through it, and
     * reset leaves it set.
     */
    private static JSCallback jsCallback;

    /**
     * Messages that arrived while initCallBack was false, in arrival order; drained and replayed
     * by checkCacheMessage.
     */
    private static List<MsgCachaItem> msgCachaItemList = new ArrayList<>();
    /**
     * Names of the page's JS handlers for channel and peer messages; both start as
     * "receiveMessage" until bingProxy supplies the "receiveChannelMessage" or "receiveMessage"
     * keys.
     */
    private static String receiveChannelCallback = "receiveMessage";
    private static String receiveCallback = "receiveMessage";
    /**
     * True once the page has bound; gates receiveMessage, receiveCommand, onRtcEventToWeb and
     * sendRtcEventToWebPermission.
     */
    private static boolean initCallBack = false;

    private static OnHybridListener commandListener;
    private static OnHybridInitListener initCommandListener;

    /**
     * Returns to the unbound state so new messages queue again; jsCallback, the handler names and
     * initCommandListener keep their values.
     */
    public static void reset() {
        if (msgCachaItemList != null) {
            msgCachaItemList.clear();
        }
        initCallBack = false;
        commandListener = null;
        onStarsChangeListener = null;
    }

    public static void version(HybridInterface hybridBridge, String data, JSCallback jsCallbackContext) {
        JSONObject resultDataJSONObject = new JSONObject();
        resultDataJSONObject.put("versioin", "1.0.0");
        jsCallbackContext.applySuccess(resultDataJSONObject);
    }

    public static void setStars(HybridInterface hybridBridge, String data, JSCallback jsCallbackContext) {
        L.i(RegisterName, "setStars->", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject contentJSONObject = JSON.parseObject(data);
            String starsCount = contentJSONObject.getString("starsCount");
            String totalScore = contentJSONObject.getString("totalScore");
            // This check only avoids posting a needless task; the listener is read again inside
            // the task because reset or the setter can clear it before the task runs.
            if (onStarsChangeListener != null) {
                Lite.task.ui(new Runnable() {
                    @Override
                    public void run() {
                        OnStarsChangeListener listener = onStarsChangeListener;
                        if (listener != null) {
                            // starsCount and totalScore pass through as strings, null when the key
                            // is absent.
                            listener.onStarsChange(starsCount, totalScore);
                        }
                    }
                });
            }
        }
        jsCallbackContext.applySuccess("");
    }

    public static void studentClassState(HybridInterface hybridBridge, String data, JSCallback jsCallbackContext) {
        L.i(RegisterName, "studentClassState->", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject contentJSONObject = JSON.parseObject(data);
            if (contentJSONObject.containsKey("classInfo")) {
                String classInfo = contentJSONObject.getString("classInfo");
                if (!TextUtils.isEmpty(classInfo)) {
                    // Builds a tips event of kind 1 stamped with the current time and hands it to
                    // TipsEventManager on the UI thread.
                    final TipsEvent _buildMsg = TipsEvent.build(1, classInfo, System.currentTimeMillis());
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            TipsEventManager.getInstance().addMessage(_buildMsg);
                        }
                    });
                }
            }
        }
        jsCallbackContext.applySuccess("");
    }

    public static void log(HybridInterface hybridBridge, String data, JSCallback jsCallbackContext) {
        L.i(RegisterName, "livertc:log->", data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject contentJSONObject = JSON.parseObject(data);
            // Only the "log" field is written here; the whole payload was already logged above.
            if (contentJSONObject.containsKey("log")) {
                L.i(RegisterName, contentJSONObject.getString("log"));
            }
        }
        jsCallbackContext.applySuccess();
    }

    /**
     * Stores this call's callback as the channel for later pushes and optionally renames the two
     * handlers; absent keys keep the previous names. It does not acknowledge the call itself; when
     * reached through sendMessage type "3", that method acknowledges.
     */
    public static void bingProxy(HybridInterface hybridBridge, String data, JSCallback jsCallbackContext) {
        L.i(RegisterName, "--->bingProxy");
        jsCallback = jsCallbackContext;
        if (!TextUtils.isEmpty(data)) {
            JSONObject contentJJSONObject = JSON.parseObject(data);
            if (contentJJSONObject != null) {
                if (contentJJSONObject.containsKey("receiveMessage")) {
                    receiveCallback = contentJJSONObject.getString("receiveMessage");
                }
                if (contentJJSONObject.containsKey("receiveChannelMessage")) {
                    receiveChannelCallback = contentJJSONObject.getString("receiveChannelMessage");
                }
            }
        }
        // Set after the names are updated, so replayed messages go to the new handler names.
        initCallBack = true;
    }

    /**
     * Type "3" is the bind request rather than a send: it binds the callback, replays queued
     * messages, then notifies initCommandListener. All branches, including "3", run only when
     * IRtmClient.getInstance() is non-null, so without a client the page is never bound.
     */
    public static void sendMessage(HybridInterface hybridBridge, String data, JSCallback jsCallbackContext) {
        if (!TextUtils.isEmpty(data)) {
            JSONObject contentJJSONObject = JSON.parseObject(data);

            String type = contentJJSONObject.getString("type");
            String msg = contentJJSONObject.getString("data");
            String userId = contentJJSONObject.getString("account");

            IRtmClient client = IRtmClient.getInstance();
            L.i(RegisterName, "--->sendMessage: type=", type);
            if (client != null) {
                if (TextUtils.equals(type, "1")) {
                    client.sendChannelMessage(userId, msg);
                } else if (TextUtils.equals(type, "2")) {
                    client.sendP2PMessage(userId, msg, "");
                } else if (TextUtils.equals(type, "3")) {
                    bingProxy(hybridBridge, data, jsCallbackContext);
                    checkCacheMessage();

                    if (initCommandListener != null) {
                        initCommandListener.onHybridInit();
                    }
                } else if (TextUtils.equals(type, "4")) {
                    client.sendChannelMessageForce(userId, msg);
                }
            }
        }
        jsCallbackContext.applySuccess();
    }

    private static void checkCacheMessage() {
        try {
            // The snapshot lets the list be cleared at once while the replay runs later in the
            // posted task; initCallBack is already true by then, so replayed items go straight to
            // the page instead of being queued again. Exceptions are printed and swallowed.
            final List<MsgCachaItem> itemsCopy = new ArrayList<>(msgCachaItemList);
            msgCachaItemList.clear();
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    for (MsgCachaItem item : itemsCopy) {
                        receiveMessage(item.channel, item.channelId, item.account, item.message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for incoming RTM messages. Example: after binding, channel=true, channelId "c1",
     * userId "u1", message "hi" reaches receiveChannelMessageImpl, which pushes
     * {type:1,data:"hi",account:"u1",channelId:"c1"} to the channel handler; before binding the
     * same four values become a queued MsgCachaItem.
     */
    public static void receiveMessage(boolean channel, String channelId, String userId, String Message) {
        L.i(RegisterName, "--->receiveMessage");
        if (initCallBack) {
            if (channel) {
                receiveChannelMessageImpl(channelId, userId, Message);
            } else {
                receiveMessageImpl(channelId, userId, Message);
            }
        } else {
            // Web side not bound yet; keep the message until the proxy is bound
            MsgCachaItem item = new MsgCachaItem();
            item.channel = channel;
            item.channelId = channelId;
            item.account = userId;
            item.message = Message;
            msgCachaItemList.add(item);
        }
    }

    /**
     * Holder for one queued message, keeping the four receiveMessage arguments.
     */
    public static class MsgCachaItem {
        public boolean channel;
        public String channelId;
        public String account;
        public String message;
    }

    /**
     * Passes the raw string, the parsed object and "type" as an int (-1 when absent) to
     * commandListener; with no listener the command is dropped but still acknowledged.
     */
    public static void sendCommd(HybridInterface hybridBridge, String data, JSCallback jsCallbackContext) {
        L.i(RegisterName, "--->sendCommd");
        if (!TextUtils.isEmpty(data)) {
            if (commandListener != null) {
                JSONObject contentJJSONObject = JSON.parseObject(data);
                int type = -1;
                if (contentJJSONObject.containsKey("type")) {
                    type = contentJJSONObject.getIntValue("type");
                }
                commandListener.onReceiveHybridCommand(data, contentJJSONObject, type);
            }
        }
        jsCallbackContext.applySuccess();
    }

    /**
     * Pushes a command to the page's "receiveCommand" handler; before binding it is dropped, not
     * queued, and any exception from the callback is swallowed.
     */
    public static void receiveCommand(JSONObject jsonObject) {
        L.i(RegisterName, "--->receiveCommand");
        if (!initCallBack) {
            return;
        }
        try {
            if (jsCallback != null) {
                jsCallback.applyHandlerName("receiveCommand", jsonObject.toJSONString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes to initCommandListener only when a non-empty "event" string is present; unlike the
     * other entry points, jsCallbackContext may be null here.
     */
    public static void onWebEventToApp(HybridInterface hybridBridge, String data, JSCallback jsCallbackContext) {
        L.i(RegisterName, "onWebEventToApp->", data);
        if (!TextUtils.isEmpty(data)) {
            if (initCommandListener != null) {
                JSONObject contentJSONObject = JSON.parseObject(data);
                String event = "";
                if (contentJSONObject.containsKey("event")) {
                    event = contentJSONObject.getString("event");
                }
                if (!TextUtils.isEmpty(event)) {
                    initCommandListener.onRouteToApp(data, contentJSONObject, event);
                }
            }
        }
        if (jsCallbackContext != null)
            jsCallbackContext.applySuccess();
    }
    public static void onRtcEventToWeb(JSONObject jsonObject) {
        // Logs before the bind check, so jsonObject must be non-null even when nothing is sent.
        L.i(RegisterName, "onRtcEventToWeb->", jsonObject.toJSONString());
        if (!initCallBack) {
            return;
        }
        try {
            if (jsCallback != null) {
                jsCallback.applyHandlerName("onRtcEventToWeb", jsonObject.toJSONString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads camera, audio-recording and external-storage permissions into an envelope, e.g.
     * IS_PAD=false with only camera granted gives
     * {event:"permission",device:"phone",data:{camera:true,record_audio:false,storage:false}}. It
     * is built and logged even when unbound, and sent as a JSON object rather than a string.
     */
    public static void sendRtcEventToWebPermission(boolean IS_PAD) {
        L.i(RegisterName, "sendRtcEventToWebPermission");
        JSONObject dataJsonObject = new JSONObject();
        boolean isCamera = SystemUtil.checkPermission(Lite.getContext(), Manifest.permission.CAMERA);
        boolean isRecordAudio = SystemUtil.checkPermission(Lite.getContext(), Manifest.permission.RECORD_AUDIO);
        boolean isStorage = SystemUtil.checkPermission(Lite.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dataJsonObject.put("camera", isCamera);
        dataJsonObject.put("record_audio", isRecordAudio);
        dataJsonObject.put("storage", isStorage);

        JSONObject dataObject = buildSendJSONObject("permission", IS_PAD, dataJsonObject);

        L.i(RegisterName, "sendRtcEventToWebPermission-->", dataObject.toJSONString());
        if (!initCallBack) {
            return;
        }
        try {
            if (jsCallback != null) {
                jsCallback.applyHandlerNameJSON("onRtcEventToWeb", dataObject);
            }
        } catch (Exception e) {
        }
    }

    public static String permissionKey() {
        boolean isCamera = SystemUtil.checkPermission(Lite.getContext(), Manifest.permission.CAMERA);
        boolean isRecordAudio = SystemUtil.checkPermission(Lite.getContext(), Manifest.permission.RECORD_AUDIO);
        boolean isStorage = SystemUtil.checkPermission(Lite.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Concatenates the three results in camera, audio, storage order, e.g. camera granted only
        // gives "truefalsefalse", so any change in grants changes the key.
        return "" + isCamera + isRecordAudio + isStorage;
    }

    public static void setCommandListener(OnHybridListener commandListener) {
        LiveRtcApi.commandListener = commandListener;
    }

    public static void setInitCommandListener(OnHybridInitListener initCommandListener) {
        LiveRtcApi.initCommandListener = initCommandListener;
    }

    /**
     * Peer messages go to the page as {type:2,data,account}; nothing is pushed if no callback is
     * bound or bingProxy set the handler name to null or empty.
     */
    private static void receiveMessageImpl(String channel, String userId, String Message) {
        JSONObject msgJsonObject = new JSONObject();
        msgJsonObject.put("type", 2);
        msgJsonObject.put("data", Message);
        msgJsonObject.put("account", userId);
        if (jsCallback != null && !TextUtils.isEmpty(receiveCallback)) {
            jsCallback.applyHandlerName(receiveCallback, msgJsonObject.toJSONString());
        }
    }

    /**
     * Channel messages carry type 1 plus channelId, sent to receiveChannelCallback under the same
     * null and empty checks.
     */
    private static void receiveChannelMessageImpl(String channel, String userId, String Message) {
        JSONObject msgJsonObject = new JSONObject();
        msgJsonObject.put("type", 1);
        msgJsonObject.put("data", Message);
        msgJsonObject.put("account", userId);
        msgJsonObject.put("channelId", channel);
        if (jsCallback != null && !TextUtils.isEmpty(receiveChannelCallback)) {
            jsCallback.applyHandlerName(receiveChannelCallback, msgJsonObject.toJSONString());
        }
    }


    /**
     * Notified on the UI thread by setStars; cleared by reset.
     */
    private static OnStarsChangeListener onStarsChangeListener;

    public static void setOnStarsChangeListener(OnStarsChangeListener onStarsChangeListener) {
        LiveRtcApi.onStarsChangeListener = onStarsChangeListener;
    }


    /**
     * Builds the common envelope: event name, device "pad" or "phone", and "data" only when
     * jsonObject is non-null, so a null payload yields an object without a "data" key.
     */
    public static final JSONObject buildSendJSONObject(String eventName, boolean isPad, JSONObject jsonObject) {
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("event", eventName);
        if (isPad) {
            dataJSONObject.put("device", "pad");
        } else {
            dataJSONObject.put("device", "phone");
        }
        if (jsonObject != null) {
            dataJSONObject.put("data", jsonObject);
        }
        return dataJSONObject;
    }
}
