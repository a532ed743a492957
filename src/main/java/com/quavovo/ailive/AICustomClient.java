/*
 * Receives AI class calls and spare-device messages and turns them into incoming live sessions,
 * started through LiveCompat with the AI class link. A call arrives either through startAiSession,
 * as a JSON string, or through onSpareMessage, whose JSON payload is dispatched by type to open a
 * call, close it or forward data on the current channel. Starting a session sets the call UI
 * timeout flag and schedules an AICallTimeAction for 4000 ms. That action reads the flag back, and
 * logout clears the flag and cancels the timer. The login, call, channel and status overrides of
 * IRtmClient are empty or return false.
 */
package com.quavovo.ailive;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cytetor.live.IMFactoryCompat;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.rtc.conf.RTSDataImpl;
import com.cytetor.rtm.spare.SpareResult;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.client.rtm.CallLiveResult;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.network.NetworkStatus;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.StringCompat;

public class AICustomClient extends IRtmClient implements NetworkStatus.NStatusListener {

    @Override
    public void install() {
        log("init");
        // Registers for network changes; the callbacks arrive in onNetworkStatus.
        NetworkStatus.getInstance().addNStatusListener(this);
    }

    @Override
    public void logout(boolean isExit) {
        if (isExit) {// 退出登录时统计
            ALSCompat.reportEvent(LogEventCompat.buildCount("user", "logoutRtm", null));
        }
        logs("logout->enable:", isEnable(), " ", StringCompat.encryptionMobile(getAccount()));
        // The flag is cleared and the timer cancelled first, so a pending AICallTimeAction cannot
        // show the tips notification after logout.
        setCallUiTimeOut(false);
        cancelCallTimeAction();
        // Any exception from the IM logout is swallowed, so logout always returns normally.
        try {
            log("logout");
            IMFactoryCompat.logout(false, isExit);
        } catch (Exception e) {

        }
    }


    @Override
    public void onNetworkStatus() {

    }

    @Override
    public boolean loginAsync() {
        return false;
    }

    @Override
    public void resetLoginAsync() {

    }

    @Override
    public void reLoginAsync() {

    }

    @Override
    public void startAiSession(String extra) {

        Log.e("AICustomClient", "startAiSession()");

        // An empty extra or an empty JSON object carries no call, so nothing starts.
        if (TextUtils.isEmpty(extra) || extra.equals("{}")) return;

        RTSDataImpl session = new RTSDataImpl();
        session.setExtra(extra);

        String fromAccount = null;

        CallLiveResult callResult = null;
        try {
            // If parsing throws, callResult stays null and no session is started below.
            callResult = JSON.parseObject(extra, CallLiveResult.class);
            // If parseObject yields null, this call throws, the catch runs and the null check
            // below returns.
            fromAccount = callResult.getTeacherAccount();
            session.setAccount(callResult.getTeacherAccount());
            session.setChannelID(callResult.getRoomId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callResult == null) return;

        // The flag is set before the timer is scheduled, so when AICallTimeAction runs 4000 ms
        // later it sees true unless logout has cleared it.
        setCallUiTimeOut(true);
        log("spare-incomingsession");
        setupCallTimeAction();
        // Calls from this path are always marked WEBRTC; the spare path marks them only for
        // ai-begin.
        callResult.setCallType("WEBRTC");
        setDataRoute(3, fromAccount);
        LiveCompat.incomingSession(session, callResult, getAiClassLink());
    }

    @Override
    public void onSpareMessage(String formAccount, byte[] data) {
        try {
            // Decoded with the platform charset for logging only; parsing below works on the raw
            // bytes.
            String info = new String(data);
            L.i(getLogTag(), StringCompat.string("onSpareMessage->", info, " isHome=",
                    HomeCompat.isHome()));
            SpareResult result = JSON.parseObject(data, SpareResult.class);
            L.i(getLogTag(), StringCompat.string("onSpareMessage Type=", result.getType()));
            String type = result.getType();
            // A plain begin returns here when not at home, and at home nothing more is done for
            // it.
            if (TextUtils.equals(result.getType(), "begin")) {
                if (!HomeCompat.isHome()) {
                    return;
                }

            } else if (TextUtils.equals(result.getType(), "end")) {
                // end and ai-end both close the current channel's call, and only when a route
                // listener is set.
                if (mOnCallRouteListener != null) {
                    mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
                }
            } else if (TextUtils.equals(result.getType(), "msg")) {
                // msg and ai-msg forward the payload's data as an RTC message for the current
                // channel and account.
                notifyRTCMessage(false, getChannelID(), getChannelCallAccount(), 0, result.getData());
            } else if (type.startsWith("ai-")) {
                if (TextUtils.equals(result.getType(), "ai-begin")) {
                    // ai-begin is taken on study devices regardless of home, and on other devices
                    // only at home.
                    if (HomeCompat.isIsStudyDevices()) {
                        spareTypeBeginImpl(formAccount, result, getAiClassLink());
                    } else if (HomeCompat.isHome()) {
                        spareTypeBeginImpl(formAccount, result, getAiClassLink());
                    }
                } else if (TextUtils.equals(result.getType(), "ai-end")) {
                    if (mOnCallRouteListener != null) {
                        mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
                    }
                } else if (TextUtils.equals(result.getType(), "ai-msg")) {
                    notifyRTCMessage(false, getChannelID(), getChannelCallAccount(), 0, result.getData());
                }
            }
        } catch (Exception e) {
            L.e(getLogTag(), e);
        }
    }

    /**
     * Starts a session for a spare ai-begin message. If a live session already exists, it only
     * replies and returns: when the sender is the current data-route target it sends accept to
     * that account, otherwise it sends refuse back to the sender, and either reply goes out only
     * while isRouteSpare holds. With no live session, it closes the current call, parses the
     * message data as call data and starts the incoming session the same way startAiSession does.
     */
    private void spareTypeBeginImpl(String formAccount, SpareResult result, Class<?> liveClass) {
        boolean isAiBegin = false;
        String type = result.getType();
        if (LiveCompat.isAliveSession()) {
            log(StringCompat.string("aliveSession->formAccount=",
                    formAccount, ",RouteToAccount=", getDataRouteToAccount()));
            if (TextUtils.equals(formAccount, getDataRouteToAccount())) {
                if (isRouteSpare()) {// 分机在线
                    String routeToAccount = getDataRouteToAccount();
                    if (!TextUtils.isEmpty(routeToAccount)) {
                        SpareResult spareResult = new SpareResult();
                        if (TextUtils.equals(type, "ai-begin")) {
                            spareResult.setType("accept");
                        } else if (TextUtils.equals(type, "ai-begin")) {
                            spareResult.setType("ai-accept");
                        }
                        IMFactoryCompat.sendCustomMessage(routeToAccount, JSON.toJSONBytes(spareResult));
                    }
                }
                log("aliveSession->accept..");
            } else {//响应第一个app
                if (isRouteSpare()) {// 分机在线
                    if (!TextUtils.isEmpty(formAccount)) {
                        SpareResult spareResult = new SpareResult();
                        if (TextUtils.equals(type, "ai-begin")) {
                            spareResult.setType("refuse");
                        } else if (TextUtils.equals(type, "ai-begin")) {
                            spareResult.setType("ai-refuse");
                        }
                        IMFactoryCompat.sendCustomMessage(formAccount, JSON.toJSONBytes(spareResult));
                    }
                }
                log("aliveSession->refuse..");
            }
            return;// 存在静默通话，就拦截第二个通话的插入
        } else {
            if (mOnCallRouteListener != null) {
                // No session is alive, so any call on the current channel is closed before the new
                // session starts.
                mOnCallRouteListener.closeCall(getChannelID(), getChannelCallAccount());
            }
        }

        if (TextUtils.equals(result.getType(), "ai-begin")) {
            isAiBegin = true;
        }
        RTSDataImpl session = new RTSDataImpl();
        session.setExtra(result.getData());

        CallLiveResult callResult = null;
        try {
            callResult = JSON.parseObject(session.getExtra(), CallLiveResult.class);
            if (callResult != null) {
                session.setAccount(callResult.getTeacherAccount());
                session.setChannelID(callResult.getRoomId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without call data no session is started, as in startAiSession.
        if (callResult == null) return;
        setCallUiTimeOut(true);
        log("spare-incomingsession");
        setupCallTimeAction();
        // Unlike startAiSession, the route is set to the sender of the spare message rather than
        // to the teacher account from the call data.
        setDataRoute(3, formAccount);
        if (isAiBegin) {
            // Only an ai-begin marks the call as WEBRTC.
            callResult.setCallType("WEBRTC");
        }
        LiveCompat.incomingSession(session, callResult, liveClass);
    }

    /**
     * One action is reused so that uiRemove can find and cancel its pending run.
     */
    private AICallTimeAction mCallTimeAction = null;
    /**
     * Delay in milliseconds before the action checks the call UI timeout.
     */
    private final int CALL_UI_TIME_VALUE = 4000;

    private void setupCallTimeAction() {
        if (mCallTimeAction == null) {
            mCallTimeAction = new AICallTimeAction(AICustomClient.this);
        }
        // Removing first means a repeated setup restarts the 4000 ms wait instead of queueing a
        // second run.
        Lite.task.uiRemove(mCallTimeAction);
        Lite.task.uiTime(CALL_UI_TIME_VALUE, mCallTimeAction);
    }

    /**
     * Only the pending run is removed; the timeout flag is left to the caller, which logout
     * clears.
     */
    private void cancelCallTimeAction() {
        if (mCallTimeAction != null) {
            Lite.task.uiRemove(mCallTimeAction);
        }
    }

    /**
     * From here to the end of the class every override is empty or returns false, so these methods
     * never report the client as online, logging in, joined or in a session.
     */
    @Override
    public void callSession(String url, String account, String mobile) {

    }

    @Override
    public void acceptCallSession(String channelId, String account) {

    }

    @Override
    public void rejectCallSession(String channelId, String account, String mobile) {

    }

    @Override
    public void endCallSession(String channelId) {

    }

    @Override
    public boolean isAliveSession() {
        return false;
    }

    @Override
    public boolean isAliveUISession() {
        return false;
    }

    @Override
    public void sendP2PMessage(String channelId, String account, String data) {

    }

    @Override
    public void sendChannelMessage(String account, String data) {

    }

    @Override
    public void sendChannelMessageForce(String account, String data) {

    }

    @Override
    public void endSession(String s) {

    }

    @Override
    public void joinChannel(String s) {

    }

    @Override
    public void leaveChannel(String s) {

    }

    @Override
    public boolean getChannelJoined() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isLogging() {
        return false;
    }
}
