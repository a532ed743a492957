/*
 * Keeps one process-wide signalling client and the state that every concrete client shares.
 * initEngine builds the chosen subclass by reflection, runs install(), and only then publishes it
 * through getInstance. The subclass does the login, call, channel and messaging work, while this
 * base stores the current channel, the calling account, the route a call arrived on and three
 * listeners. notifyRTCMessage is the common exit for incoming messages, passing each one to the
 * registered listener and to the page bridge.
 */
package com.quavovo.client.rtm;

import com.cytetor.live.hybrid.api.LiveRtcApi;
import com.quavovo.auth.AccountCompat;
import com.quavovo.framework.logger.L;

/**
 * The signalling (RTM) client of live lessons: one process-wide instance installed with
 * initEngine(), which carries call invitations and in-lesson messages. It is also the receiver of
 * IM "spare" messages (custom messages that are not chat).
 */
public abstract class IRtmClient implements OnSpareListener {

    private static final String TAG = "IRtmClient";

    /**
     * Written only under the class lock in initEngine and never cleared here, so the first
     * installed client stays for the life of the process.
     */
    private static IRtmClient sInstance;
    /**
     * Static, so every client instance shares one AI presenter class, which is read through the
     * instance getter getAiClassLink.
     */
    private static Class<?> sAiClassLink;

    /**
     * Creates and installs the client of the given class once; later calls keep the first one.
     */
    public static synchronized void initEngine(Class<? extends IRtmClient> clazz) {
        // A null class is ignored. A failed earlier attempt leaves sInstance null, so a later call
        // may try again.
        if (sInstance == null && clazz != null) {
            try {
                // newInstance needs an accessible no-arg constructor. Any failure of the
                // constructor or of install() is caught and logged below.
                IRtmClient client = clazz.newInstance();
                client.install();
                // Published only after install() returns, so getInstance never hands out a client
                // whose install threw.
                sInstance = client;
            } catch (Exception e) {
                L.e(TAG, "initEngine", e);
            }
        }
    }

    /**
     * Installed client, or null when none was installed.
     */
    public static IRtmClient getInstance() {
        // Not synchronized, and null until initEngine has succeeded, so callers must null-check.
        return sInstance;
    }

    /**
     * The presenter class that an incoming AI lesson is started with.
     */
    public static void setAiClassLink(Class<?> aiClassLink) {
        sAiClassLink = aiClassLink;
    }

    public Class<?> getAiClassLink() {
        return sAiClassLink;
    }

    protected OnCallRouteListener mOnCallRouteListener;
    protected OnChannelJoinListener mOnChannelJoinListener;
    protected OnRtmMessageListener mOnRtmMessageListener;

    /**
     * volatile, so a change made on one thread is seen by other threads calling isEnable. It
     * starts as true.
     */
    private volatile boolean enable = true;
    private volatile boolean callUiTimeOut;
    private String channelID;
    private String channelCallAccount;
    /**
     * 3 marks the spare (IM) route, and this class gives no meaning to any other value.
     */
    private int dataRouteType;
    private String dataRouteToAccount;

    // ---- engine work, done by the concrete client ----

    public abstract void install();

    public abstract void logout(boolean isExit);

    public abstract boolean loginAsync();

    public abstract void resetLoginAsync();

    public abstract void reLoginAsync();

    public abstract void startAiSession(String extra);

    public abstract void callSession(String channelId, String account, String extra);

    public abstract void acceptCallSession(String channelId, String account);

    public abstract void rejectCallSession(String channelId, String account, String mobile);

    public abstract void endCallSession(String channelId);

    public abstract boolean isAliveSession();

    public abstract boolean isAliveUISession();

    public abstract void sendP2PMessage(String account, String data, String extra);

    public abstract void sendChannelMessage(String account, String data);

    public abstract void sendChannelMessageForce(String account, String data);

    public abstract void endSession(String channelId);

    public abstract void joinChannel(String channelId);

    public abstract void leaveChannel(String channelId);

    public abstract boolean getChannelJoined();

    public abstract boolean isOnline();

    public abstract boolean isLogging();

    // ---- shared state ----

    public String getLogTag() {
        // Uses the runtime class, so log lines carry the concrete client's simple name rather than
        // IRtmClient.
        return getClass().getSimpleName();
    }

    public void log(String msg) {
        L.i(getLogTag(), msg);
    }

    public void logs(Object... msgs) {
        L.i(getLogTag(), msgs);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Account of the signed-in user (mobile, or tel when mobile is empty).
     */
    public String getAccount() {
        // Not cached here: each call asks AccountCompat again, so the value follows the current
        // sign-in.
        return AccountCompat.getMobile();
    }

    public void setCallUiTimeOut(boolean callUiTimeOut) {
        this.callUiTimeOut = callUiTimeOut;
    }

    public boolean getCallUiTimeOut() {
        return callUiTimeOut;
    }

    /**
     * Records where the current call came from: the route type (3 = spare/IM) and the peer.
     */
    public void setDataRoute(int type, String toAccount) {
        this.dataRouteType = type;
        this.dataRouteToAccount = toAccount;
    }

    public String getDataRouteToAccount() {
        return dataRouteToAccount;
    }

    /**
     * True when the current call came in over the spare (IM) route.
     */
    public boolean isRouteSpare() {
        // Only type 3 counts, so the default 0 of a client that never called setDataRoute is not
        // spare.
        return dataRouteType == 3;
    }

    public void setOnCallRouteListener(OnCallRouteListener listener) {
        this.mOnCallRouteListener = listener;
    }

    public void setOnChannelJoinListener(OnChannelJoinListener listener) {
        this.mOnChannelJoinListener = listener;
    }

    public void setOnRtmMessageListener(OnRtmMessageListener listener) {
        this.mOnRtmMessageListener = listener;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelCallAccount() {
        return channelCallAccount;
    }

    public void setChannelCallAccount(String channelCallAccount) {
        this.channelCallAccount = channelCallAccount;
    }

    /**
     * Hands a received lesson message to the listener and to the livertc page bridge.
     */
    public void notifyRTCMessage(boolean channel, String channelId, String account, int type, String data) {
        // Copied into a local first, so a concurrent setOnRtmMessageListener cannot change it
        // between the null check and the call.
        OnRtmMessageListener listener = mOnRtmMessageListener;
        if (listener != null) {
            // channel picks the callback: channel messages also pass channelId, while direct
            // messages pass only account, type and data.
            if (channel) {
                listener.onRtmReceiveChannelMessage(channelId, account, type, data);
            } else {
                listener.onRtmReceiveMessage(account, type, data);
            }
        }
        // Runs even when no listener is set. The bridge gets the data but not the type.
        LiveRtcApi.receiveMessage(channel, channelId, account, data);
    }
}
