/*
 * Bridges a web page and the live room. Commands and messages from the page are posted to the UI
 * thread, then handed to the first plugin route that accepts the type string, or handled here by
 * type. Room messages, custom commands, side info, sound levels, online counts and user lists are
 * wrapped as JSON with a type code and posted back. A "14" command starts a speech recording whose
 * audio frames feed the voice engine until a timer stops it. mDispose, set first in dispose, makes
 * the posted tasks, the timer and the frame and sound-level callbacks return early.
 */
package com.quavovo.ailive.route;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.hybrid.AiWebDialog;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnStarsListener;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.route.impl.AiOnVoiceListener;
import com.quavovo.ailive.route.impl.AnimRoute;
import com.quavovo.ailive.route.impl.FirstRoute;
import com.quavovo.ailive.route.impl.MediaRoute;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import drl.arch.voice.util.SpeechTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AiRouteManager extends RouteManager {
    /**
     * Checked in insertion order, so for a type accepted by several routes FirstRoute wins over
     * MediaRoute, and MediaRoute over AnimRoute.
     */
    private List<Route> plugin = new ArrayList<>();
    /**
     * Holds at most one pending recording timeout; it is replaced on each "14" command.
     */
    private Runnable feedMaxTimeTask = null;
    protected boolean mDispose = false;
    /**
     * User states keyed by user id, so each user update can report the whole known list rather
     * than only the change.
     */
    private ArrayMap<String, ZegoUserState> cacheUser = new ArrayMap<>(4);

    public AiRouteManager(AiModule module, AiMediaEngine engine) {
        super(module, engine);
        plugin.add(new FirstRoute());
        plugin.add(new MediaRoute());
        plugin.add(new AnimRoute());

        // Each route receives the module before any command can reach it.
        for (Route route : plugin) {
            route.init(module);
        }
    }

    @Override
    public void initRouteReceive() {
        setInitRoute(true);
    }

    @Override
    public void onRouteHtmlToAppReceiveMessage(String roomId, JSONObject jsonCmd, String type) {
        // Checked here and again inside the task, because dispose can run after the task is posted
        // but before it executes.
        if (mDispose) {
            return;
        }
        // Handling runs on the UI thread. Any exception is logged and dropped, so one bad payload
        // does not escape the task.
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                try {
                    onRouteReceiveMsgImpl(roomId, jsonCmd, type);
                } catch (Exception exx) {
                    L.e(TAG, exx);
                }
            }
        });
    }

    @Override
    public void onRouteHtmlToAppReceiveCommand(String roomId, JSONObject jsonCmd, String type) {
        if (mDispose) {
            return;
        }

        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                try {
                    onRouteReceiveCmdImpl(roomId, jsonCmd, type);
                } catch (Exception exx) {
                    L.e(TAG, exx);
                }
            }
        });
    }

    private void onRouteReceiveMsgImpl(String roomId, JSONObject jsonCmd, String type) {
        if (mDispose) {
            return;
        }
        // Types "1", "2" and "100" send the "data" object as a room message whose second argument
        // equals the type number. A missing data object or a null engine sends nothing.
        if (TextUtils.equals(type, "1")) {
            JSONObject musicJson = jsonCmd.getJSONObject("data");
            if (musicJson != null && zeGoEngine != null) {
                String msgContent = musicJson.toJSONString();
                zeGoEngine.sendRoomMessage(1, 1, msgContent);
            }
        } else if (TextUtils.equals(type, "2")) {
            JSONObject motionJson = jsonCmd.getJSONObject("data");
            if (motionJson != null && zeGoEngine != null) {
                String msgContent = motionJson.toJSONString();
                zeGoEngine.sendRoomMessage(1, 2, msgContent);
            }
        } else if (TextUtils.equals(type, "100")) {
            //房間消息
            JSONObject roomJson = jsonCmd.getJSONObject("data");
            if (roomJson != null && zeGoEngine != null) {
                String msgContent = roomJson.toJSONString();
                zeGoEngine.sendRoomMessage(1, 100, msgContent);
            }
        } else if (TextUtils.equals(type, "110")) {
            //自定义命令
            JSONObject customJson = jsonCmd.getJSONObject("data");
            // Both "data" and "userList" must be present. Each list entry becomes a ZegoUser built
            // from its userId and userName, so an empty list yields a zero-length array.
            JSONArray userAry = jsonCmd.getJSONArray("userList");
            if (customJson != null && userAry != null) {
                int size = userAry.size();
                ZegoUser[] userList = new ZegoUser[size];
                for (int i = 0; i < size; i++) {
                    JSONObject userJson = userAry.getJSONObject(i);
                    ZegoUser user = new ZegoUser();
                    user.userID = userJson.getString("userId");
                    user.userName = userJson.getString("userName");
                    userList[i] = user;
                }
                if (zeGoEngine != null) {
                    zeGoEngine.sendCustomCommand(userList, customJson.toJSONString());
                }
            }
        }
    }

    private void onRouteReceiveCmdImpl(String roomId, JSONObject jsonCmd, String type) {
        if (mDispose) {
            return;
        }
        // 遍历插件列表的副本
        for (Route route : new ArrayList<>(plugin)) {
            // Iterating a copy keeps the loop valid if a route changes plugin while handling. The
            // first route whose isAgree matches handles the command, and nothing below runs.
            if (!route.isAgree(type)) {
                continue;
            }
            route.onReceiveBlock(module, this, roomId, jsonCmd, type);
            return;
        }
        // The types handled below are reached only when no route accepts them.
        if (TextUtils.equals(type, "11")) {
            //星星数刷新
            JSONObject dataJson = jsonCmd.getJSONObject("data");
            if (dataJson != null) {
                // getIntValue yields 0 for a missing field, so absent counts reach the listener as
                // 0.
                int starsCount = dataJson.getIntValue("starsCount");
                int totalScore = dataJson.getIntValue("totalScore");
                OnStarsListener onStarsListener = getOnStarsListener();
                if (onStarsListener != null) {
                    onStarsListener.onStarsChange(starsCount, totalScore);
                }
            }
        } else if (TextUtils.equals(type, "14")) {
            //开始录音
            JSONObject dataJson = jsonCmd.getJSONObject("data");
            // ext is optional, but coreType and text are required. If either is empty the command
            // is ignored before any timer or audio capture starts.
            JSONObject recExtJson = (dataJson.containsKey("ext")) ? dataJson.getJSONObject("ext") : null;
            String coreType = dataJson.getString("coreType");
            String script = dataJson.getString("text");
            String speechId = dataJson.getString("speechId");
            Log.e("speechId", "AiRouteSpeechId=" + speechId);

            if (TextUtils.isEmpty(coreType) || TextUtils.isEmpty(script)) {
                return;
            }

            long recordTime = 0;
            // An explicit "time" value wins; otherwise the limit is estimated from the script. For
            // example, textTime 1 gives 700, which is at most 1000, so it becomes 1200; textTime 2
            // gives 1400, which stays as is.
            if (dataJson.containsKey("time")) {
                recordTime = dataJson.getInteger("time");
                L.i(TAG, "recordTime Time=", recordTime);
            } else {
                //默认时间策略
                recordTime = SpeechTime.textTime(script) * 700L;
                if (recordTime <= 1000) {
                    recordTime += 500;
                }
            }
            L.i(TAG, "recordTime Task=", recordTime);
            // Cancels the previous timeout so an earlier recording's timer cannot stop this new
            // one early.
            if (feedMaxTimeTask != null) {
                Lite.task.uiRemove(feedMaxTimeTask);
            }
            feedMaxTimeTask = new Runnable() {
                @Override
                public void run() {
                    // On timeout, the audio-frame feed is switched off and the voice engine stops
                    // feeding if it is still recording.
                    if (mDispose) {
                        return;
                    }
                    if (zeGoEngine != null) {
                        zeGoEngine.setEnableAudioFrame(false);
                    }
                    if (voiceEngine != null && voiceEngine.isRecordState()) {
                        L.i(TAG, "feedMaxTimeTask stopping");
                        voiceEngine.recordStopFeed();
                    }
                }
            };
            //开始评测
            showTips("开始评测");
            // The recording is started with its listener before audio frames are enabled, and the
            // timeout is armed last.
            recordStartFeed(coreType, script, speechId, recExtJson);
            if (zeGoEngine != null) {
                zeGoEngine.setEnableAudioFrame(true);
            }
            // 超时停止
            Lite.task.uiTime(recordTime, feedMaxTimeTask);
        } else if (TextUtils.equals(type, "15")) {
            // 开启音量监测
            enableSoundLevel.set(true);
            // Type "15" sets the flag that lets onSoundLevel forward levels and "16" clears it;
            // the monitor is started or stopped to match.
            ZegoSoundLevelMonitor.getInstance().start();
        } else if (TextUtils.equals(type, "16")) {
            // 关闭音量监测
            enableSoundLevel.set(false);
            ZegoSoundLevelMonitor.getInstance().stop();
        }
    }

    private void recordStartFeed(String coreType, String script, String speechId, JSONObject ext) {
        L.i(TAG, "recordStartFeed +++");
        // A fresh listener is built for each recording, carrying its speechId, this manager and
        // coreType.
        AiOnVoiceListener onVoiceListener = new AiOnVoiceListener(speechId, this, coreType);
        voiceEngine.recordStartFeed(coreType, script, ext, onVoiceListener);
    }

    @Override
    public void onNewMessage(String roomId, ZegoRoomMessage[] msgList) {
        // Each room message is forwarded separately, with its category as the "type" string. If
        // parsing the content throws, the message is still sent, just without "data".
        for (ZegoRoomMessage msg : msgList) {
            int category = msg.messageCategory;
            JSONObject dataJson = new JSONObject();
            dataJson.put("type", String.valueOf(category));
            dataJson.put("roomId", roomId);
            dataJson.put("msgId", msg.messageID);
            dataJson.put("fromUserID", msg.fromUserID);
            try {
                dataJson.put("data", JSON.parseObject(msg.content));
            } catch (Exception ignore) {
            }
            postCallReceiveMessage(dataJson);
        }
    }

    @Override
    public void onNewCommandMessage(String fromUserID, String fromUserName, String content) {
        // Incoming custom commands are reported with type "110", the same code the page uses to
        // send them.
        JSONObject dataJson = new JSONObject();
        dataJson.put("type", "110");
        dataJson.put("userId", fromUserID);
        dataJson.put("userName", fromUserName);
        try {
            dataJson.put("data", JSON.parseObject(content));
        } catch (Exception ignore) {
        }
        postCallReceiveMessage(dataJson);
    }

    @Override
    public void onRecvMediaSideInfo(String streamId, String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // Only text that starts with "{" and ends with "}" is forwarded, as type "120". It goes
        // into "data" as the raw string and is not parsed.
        if (info.startsWith("{") && info.endsWith("}")) {
            JSONObject dataJson = new JSONObject();
            dataJson.put("type", "120");
            dataJson.put("streamId", streamId);
            try {
                dataJson.put("data", info);
            } catch (Exception ignore) {
            }
            postCallReceiveMessage(dataJson);
        }
    }

    @Override
    public void onRecvMixStreamUserData(String streamId, String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // Built exactly like media side info, with the same type "120" and the same fields.
        if (info.startsWith("{") && info.endsWith("}")) {
            JSONObject dataJson = new JSONObject();
            dataJson.put("type", "120");
            dataJson.put("streamId", streamId);
            try {
                dataJson.put("data", info);
            } catch (Exception ignore) {
            }
            postCallReceiveMessage(dataJson);
        }
    }

    @Override
    public void dispose() {
        // Set first so that the posted tasks, the timer and the frame and sound-level callbacks
        // that run during or after teardown return at once.
        mDispose = true;
        setOnStarsListener(null);
        AiWebDialog.clearDialog();
        // The monitor is stopped only if a "15" command left it on.
        if (enableSoundLevel.get()) {
            ZegoSoundLevelMonitor.getInstance().stop();
            enableSoundLevel.set(false);
        }
        // super.dispose releases the toast helper and nulls the engines and module before the
        // routes are disposed and the list dropped.
        super.dispose();
        if (plugin != null) {
            for (Route route : plugin) {
                route.dispose();
            }
            plugin.clear();
            plugin = null;
        }
        // With the cache nulled, later user updates skip caching and post without a "data" list.
        if (cacheUser != null) {
            cacheUser.clear();
            cacheUser = null;
        }
    }

    @Override
    public void onAudioFrame(byte[] data) {
        if (mDispose) {
            return;
        }
        if (voiceEngine != null) {
            // Each frame is passed on whole, with its array length as the size.
            voiceEngine.recordFeed(data, data.length);
        }
    }

    @Override
    public void onSoundLevel(ZegoSoundLevelInfo info) {
        if (mDispose) {
            return;
        }
        // Levels are reported only between a "15" and a "16" command. Each one goes to the page as
        // a type "15" command, and to the debug listener if one is set.
        boolean enable = enableSoundLevel.get();
        L.i2(TAG, "onSoundLevel->", enable);
        if (enable) {
            L.i(TAG, "onSoundLevel->", info.soundLevel);
            JSONObject dataJson = new JSONObject();
            dataJson.put("type", "15");
            try {
                JSONObject soundJson = new JSONObject();
                soundJson.put("streamId", info.streamID);
                soundJson.put("soundLevel", info.soundLevel);
                dataJson.put("data", soundJson);
            } catch (Exception ignore) {
            }
            postCallReceiveCommand(dataJson);

            OnAudioFrameListener debugOnAudioFrameListener = getDebugOnAudioFrameListener();
            if (debugOnAudioFrameListener != null) {
                debugOnAudioFrameListener.onSoundLevel(info);
            }
        }
    }

    @Override
    public void onUpdateOnlineCount(String roomID, int count) {
        L.i(TAG, "onUpdateOnlineCount->id=", roomID, ",count=", count);

        // Reported as type "40", with the room id and count under "data".
        JSONObject dataJson = new JSONObject();
        dataJson.put("type", "40");
        JSONObject soundJson = new JSONObject();
        soundJson.put("roomId", roomID);
        soundJson.put("count", count);
        dataJson.put("data", soundJson);
        postCallReceiveCommand(dataJson);
    }

    private void updateRemoveUserState(ZegoUserState[] states) {
        if (cacheUser == null) {
            return;
        }
        // updateFlag 1 adds or replaces the user's cached state, 2 removes it, and any other value
        // leaves the cache unchanged.
        for (ZegoUserState userState : states) {
            if (userState.updateFlag == 1) {
                cacheUser.put(userState.userID, userState);
            } else if (userState.updateFlag == 2) {
                cacheUser.remove(userState.userID);
            }
        }
    }

    private JSONArray toJSONArrayStateList(Collection<ZegoUserState> userList) {
        JSONArray ja = new JSONArray();
        // roomRole 1 becomes "Anchor" and 2 becomes "Audience"; other roles get no "role" key.
        for (ZegoUserState state : userList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", state.userID);
            jsonObject.put("name", state.userName);
            if (state.roomRole == 1) {
                //Anchor，主播
                jsonObject.put("role", "Anchor");
            } else if (state.roomRole == 2) {
                //观众
                jsonObject.put("role", "Audience");
            }
            ja.add(jsonObject);
        }
        return ja;
    }

    @Override
    public void onUserUpdate(ZegoUserState[] states, int updateType) {
        String log = "";
        // Null states post nothing. Otherwise the full cached list, after this update is applied,
        // is sent as type "41": for example, two joins followed by one leave report the single
        // remaining user.
        if (states != null) {
            JSONObject dataJson = new JSONObject();
            dataJson.put("type", "41");
            updateRemoveUserState(states);
            JSONArray ja = null;
            if (cacheUser != null) {
                ja = toJSONArrayStateList(cacheUser.values());
                if (ja != null) {
                    dataJson.put("data", ja);
                }
            }
            // ja is null if cacheUser is null after dispose, so the log is left empty then.
            log = ja != null ? ja.toJSONString() : "";
            postCallReceiveCommand(dataJson);
        }
        L.i(TAG, new String[]{"onUserUpdate->", log});
    }
}
