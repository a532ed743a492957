/*
 * Runs private chat over the Tencent IM SDK behind the ChatClient contract, and shows a retry
 * dialog when login fails. loginAsync or loginConnection fetches a token and an optional app id
 * from the backend. setTIMInit then starts the SDK once and registers this object as connection,
 * status, message and update listener. loginImpl logs in and retries until MAX_LOGIN_COUNT
 * attempts are used. Login state lives in userLogin and is mirrored to the persisted "TimLogin"
 * value, and the SDK callbacks update both. Outgoing text and image messages report their result
 * through notifyOnSendMessageListener. Incoming custom elements are marked read and handed to the
 * spare listener.
 */
package com.quavovo.tim;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.chat.kit.ChatClient;
import com.chat.kit.file.QImageKoDo;
import com.chat.kit.listener.OnEventListener;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.UMessage;
import com.chat.kit.session.emoji.StickerManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageUpdateListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.client.rtm.AgoraTokenCompat;
import com.quavovo.client.rtm.OnSpareListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cloud.CloudStorage;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.tim.session.compat.TIMCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Response;

/**
 * TencentCloud IM client
 */
public class TIMChatEngine extends ChatClient implements TIMUserStatusListener, TIMConnListener, TIMMessageListener, TIMMessageUpdateListener {

    final String TAG = "TIMChat";

    /**
     * Guards initUI/unInitUI so the sticker manager and file storage are set up and torn down only
     * once per cycle.
     */
    private boolean mInitUI = false;

    /**
     * App id used when the token reply has no "appid" or its decrypted value does not parse as an
     * int; a parsed id replaces it.
     */
    private int mTIMAppId = 1400190002;
    /**
     * Set only after the SDK config and listeners are applied without error; dispose clears it so
     * the next setTIMInit starts the SDK again.
     */
    private boolean timInit = false; //是否已初始化TIM SDK
    private CloudStorage fileKoDo;
    private String mNickName;
    private String mAvatorUrl;
    /**
     * True only between a successful login callback and a logout, force-offline or
     * expired-signature event; loginAsync returns early while it is set.
     */
    private boolean userLogin = false; //IM服务连接状态
    private static final int MAX_LOGIN_COUNT = 3;
    /**
     * Counts login attempts since the last success; loginImpl increments it before each attempt
     * and onSuccess resets it to zero.
     */
    private AtomicInteger mLoginCount = new AtomicInteger(0);

    @Override
    public CloudStorage getFileKoDo() {
        return fileKoDo;
    }

    /**
     * Calling this repeatedly is harmless: the body runs only while mInitUI is false, and the
     * storage is created only if none exists.
     */
    @Override
    public void initUI() {
        L.i(TAG, "initUI");
        if (!mInitUI) {
            mInitUI = true;

            StickerManager.getInstance().init();
            if (fileKoDo == null) {
                fileKoDo = new QImageKoDo(Lite.getContext());
            }
        }
    }

    @Override
    public void unInitUI() {
        L.i(TAG, "unInitUI");
        // Disposes and nulls fileKoDo so that a later initUI builds a fresh instance.
        if (mInitUI) {
            if (fileKoDo != null) {
                fileKoDo.dispose();
                fileKoDo = null;
            }
            StickerManager.unInit();

            mInitUI = false;
        }
    }

    /**
     * Runs only while timInit is false, so a different app id delivered by a later token reply has
     * no effect until dispose has run. The log level is 3 in debug builds and 0 otherwise, with
     * SDK log printing off.
     */
    private void setTIMInit(int appLive) {
        L.i(TAG, "setTIMInit->", appLive);
        if (!timInit) {
            int logLevel = 0;
            if (AppConf.debug) {
                logLevel = 3;
            }
            TIMSdkConfig config = new TIMSdkConfig(appLive)
                    .enableLogPrint(false)
                    .setLogLevel(logLevel);

            TIMManager.getInstance().init(Lite.getContext(), config);

            TIMUserConfig userConfig = new TIMUserConfig();
            // 设置连接状态监听器
            userConfig.setConnectionListener(this);

            userConfig.setUserStatusListener(this);

            //允许生成资源上报文件
            userConfig.disableAutoReport(false);

            // 开启消息已读回执
            TIMUserConfig userConfig1 = new TIMUserConfig(userConfig)
                    .enableReadReceipt(true);

            // If the native library fails to link, the error is swallowed and timInit stays false,
            // so the next token fetch tries the whole initialisation again.
            try {
                TIMManager.getInstance()
                        .setUserConfig(userConfig1);

                TIMManager.getInstance().addMessageListener(this);
                TIMManager.getInstance().addMessageUpdateListener(this);

                String version = TIMManager.getInstance().getVersion();

                // Records the SDK version and the app id in use under "TimAgent".
                Lite.appConf.saveRawValue("TimAgent", StringCompat.string("TIM( " ,version," ,appId:", appLive," )"));

                timInit = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        // Listeners are removed before unInit so the SDK holds no reference to this engine
        // afterwards.
        if (TIMManager.getInstance() != null) {
            TIMManager.getInstance().removeMessageListener(this);
            TIMManager.getInstance().removeMessageUpdateListener(this);
            TIMManager.getInstance().unInit();
            timInit = false;
        }
    }

    @Override
    public void logout(boolean user) {
        L.i(TAG, "logout->user=",user);
        // The logout request is sent only when logged in. Both callbacks clear userLogin and the
        // persisted flag, so a failed logout still counts as offline locally.
        if (userLogin) {
            TIMManager.getInstance().logout(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    L.i(TAG, "logout-->onError");
                    userLogin = false;
                    Lite.appConf.saveRawValue("TimLogin", false);
                }

                @Override
                public void onSuccess() {
                    L.i(TAG, "logout-->onSuccess");
                    userLogin = false;
                    Lite.appConf.saveRawValue("TimLogin", false);
                }
            });

            // The event is reported right after the request is issued, before either callback has
            // run.
            if(user) ALSCompat.reportEvent(LogEventCompat.buildCount("user", "loginTim", null));
        }
        /**
         * 释放UI
         */
        unInitUI();
    }

    @Override
    public void setNickName(String loginViewNick, String loginViewAvator) {
        L.i(TAG, "setNickName");
        this.mNickName = loginViewNick;
        this.mAvatorUrl = loginViewAvator;
        // Pushes the profile now only if the SDK is started and a user is logged in; otherwise
        // loginImpl's onSuccess pushes the stored values once login completes.
        if(timInit && TIMManager.getInstance().getLoginUser()!= null)
            updateUserInfo();
    }

    @Override
    public void loginAsync() {
        L.i(TAG, StringCompat.string("loginAsyn-->State:",userLogin));
        if (userLogin)
            return;
        loginConnection();
    }

    /**
     * Fetches the token for the current account as a task posted to Lite.task. Only a successful
     * HTTP response whose errcode is 200 and whose data object is present leads to SDK start and
     * login. Any exception inside, including a missing body or errcode, lands in the catch and
     * shows the retry dialog.
     */
    public void loginConnection(){
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<JSONObject> response = Lite.api.tokenTimSdk(AccountCompat.getAccount());
                    if(response.isSuccessful()) {
                        JSONObject jsonOfData = response.body();
                        if (jsonOfData.getInteger("errcode") == 200) {

                            JSONObject data = jsonOfData.getJSONObject("data");
                            if (data != null) {

                                String token = data.getString("token");
                                //私信使用的tim sdk appid
                                if(data.containsKey("appid")){

                                    String appid = data.getString("appid");

                                    // The appid is decrypted before parsing; if parsing throws,
                                    // mTIMAppId keeps its previous value and the SDK starts with
                                    // that.
                                    String appidDec = AgoraTokenCompat.decrypt(appid);
                                    try {
                                        int appid_int = Integer.parseInt(appidDec);
                                        mTIMAppId = appid_int;
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                    setTIMInit(mTIMAppId);
                                }else {
                                    setTIMInit(mTIMAppId);
                                }


                                // An empty token skips login silently: nothing is retried and no
                                // dialog appears.
                                if (!TextUtils.isEmpty(token)) {
                                    loginImpl(AccountCompat.getAccount(), token);
                                }
                                L.i(TAG, "token =1",",appId=",mTIMAppId);
                            }
                        }
                    }else{
                        L.i(TAG, "token =0");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,"进入异常地方");
                    // The dialog must be shown from the UI thread; its retry button calls
                    // loginConnection again.
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            hintDialog.show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isOnline() {
        return userLogin;
    }

    /**
     * onUserSigExpired clears userLogin first, so this always reaches loginConnection and fetches
     * a fresh token.
     */
    void updateTokenLoginAsyn() {
        L.i(TAG, "updateTokenLoginAsyn");
        loginAsync();
    }

    void loginImpl(final String id, final String sign) {
        L.i(TAG, "loginImpl->", id);
        // Incremented before the call so onError sees the number of attempts made so far.
        mLoginCount.incrementAndGet();
        TIMManager.getInstance().login(id, sign, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                String error = StringCompat.string("login failed. code: ", i, " errmsg: ", s);
                Lite.reportEvent(LogEventCompat.buildError("TimError", error));
                L.i(TAG, error);

                userLogin = false;
                Lite.appConf.saveRawValue("TimLogin", false);

                // Retries with the same id and token until three attempts have failed: the counter
                // is 1, then 2, then 3, and 3 < 3 stops it.
                if (mLoginCount.get() < MAX_LOGIN_COUNT) {
                    reLoginImpl(id, sign);
                }
            }

            @Override
            public void onSuccess() {
                userLogin = true;
                Lite.appConf.saveRawValue("TimLogin", true);
                L.i(TAG, "login succ");
                // Sends the profile only if setNickName supplied a nickname before login finished.
                if (!TextUtils.isEmpty(mNickName)) {
                    updateUserInfo();
                }

                mLoginCount.set(0);
            }
        });
    }

    private void reLoginImpl(String id, String sign) {
        loginImpl(id, sign);
    }

    /**
     * Writes the stored nickname and avatar URL to the logged-in user's profile under the SDK's
     * nick and image tags; the result is only logged.
     */
    private void updateUserInfo() {
        L.i(TAG, "updateUserInfo");
        TIMFriendshipManager timManager = TIMFriendshipManager.getInstance();
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("Tag_Profile_IM_Nick", mNickName);
        profile.put("Tag_Profile_IM_Image", mAvatorUrl);

        timManager.modifySelfProfile(profile, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                L.i(TAG, "modifySelfProfile failed: " + i + " desc" + s);
            }

            @Override
            public void onSuccess() {
                L.i(TAG, "modifySelfProfile success");
            }
        });
    }

    @Override
    public void deleteChattingHistory(IMMessage messages) {

    }

    @Override
    public void importMessage(UMessage message) {

    }


    /**
     * Returns the wrapped TIMMessage unchanged when the UMessage already carries one. Type 1 sends
     * the body as text, and type 3 treats the body as an image file path. Any other type yields a
     * message with no elements, and a failed addElement yields null.
     */
    TIMMessage buildTIMMessage(UMessage message) {
        int type = message.getType();
        Object msg = message.getObjMessage();
        if (msg != null && msg instanceof TIMMessage) {
            return (TIMMessage) msg;
        }
        TIMMessage im = new TIMMessage();
        if (type == 1) {
            TIMTextElem tim = new TIMTextElem();
            tim.setText(message.getBody());
            if (im.addElement(tim) != 0) {
                L.i(TAG, "addElement failed");
                im = null;
            }
        } else if (type == 3) {
            TIMImageElem elem = new TIMImageElem();
            elem.setPath(message.getBody());
            if (im.addElement(elem) != 0) {
                L.i(TAG, "addElement failed");
                im = null;
            }
        }
        return im;
    }

    @Override
    public void sendP2PMessage(UMessage msg) { // 准备发送的数据

        final String from = msg.getFrom();
        // The conversation is keyed by msg.getFrom(), so that value is used as the peer id of the
        // one-to-one chat.
        TIMConversation timConversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, from);
        TIMMessage tmsg = buildTIMMessage(msg);
        final String mid = msg.getMsgId();
        timConversation.sendMessage(tmsg, new TIMValueCallBack<TIMMessage>() {
            final String mMsgId = mid;

            @Override
            public void onError(int i, String s) {
                String error = StringCompat.string("send message failed. code: ", i, " errmsg: ", s, " peer:", from);
                Lite.reportEvent(LogEventCompat.buildError("TimError", error));
                // The failure is reported as an error event and signalled through
                // onMessageSendStatus with the id captured before sending.
                onMessageSendStatus(mMsgId, false);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                L.i(TAG, "SendMsg ok");
                onMessageSendStatus(mMsgId, true);

                // After a successful send, the original UMessage is also passed to the send-tips
                // observer as a one-element list.
                OnEventListener listener = TIMChatEngine.this.getObserveSendMessageTips();
                if (listener != null) {
                    List<UMessage> list = new ArrayList<>();
                    list.add(msg);
                    listener.onEvent(list);
                }
            }
        });
    }


    /**
     * Sends raw bytes as a custom element with sendOnlineMessage; the outcome is only logged and
     * no send-status notification is raised.
     */
    @Override
    public void sendCustomMessage(String from, byte[] sendBuf) {
        final TIMCustomElem elem = new TIMCustomElem();
        elem.setData(sendBuf);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        L.i(TAG, StringCompat.string("sendCustomMessage-aid>", from, ",mid=", msg.getMsgId()));
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, from).sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                L.i(TAG, StringCompat.string("sendCustomMessage-onError:code=", i, " ,error=", s));
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                L.i(TAG, StringCompat.string("sendCustomMessage-onSuccess=", timMessage.getMsgId()));
            }
        });
    }

    @Override
    public void onMessageSendStatus(final String msgId, boolean isSuccess) {
        // Messages without an id are not reported to send listeners.
        if (!TextUtils.isEmpty(msgId)) {
            notifyOnSendMessageListener(msgId, isSuccess, true);
        }
    }

    @Override
    public void onConnected() {
        L.i(TAG, "onConnected");

        // Counts a login event only if userLogin is already set, so the first connection before
        // the login callback is not counted.
        if (userLogin)
            ALSCompat.reportEvent(LogEventCompat.buildCount("user", "loginTim", null));
    }

    @Override
    public void onDisconnected(int i, String s) {
        L.i(TAG, "onDisconnected");
        // Only sets errorAutoTask; the login flag is left as it was.
        errorAutoTask = true;
    }

    @Override
    public void onWifiNeedAuth(String s) {
        L.i(TAG, "onWifiNeedAuth");
    }

    @Override
    public void onForceOffline() {
        L.i(TAG, "onForceOffline");
        // Clears the online state and persisted flag but does not log in again; a new loginAsync
        // call is needed.
        userLogin = false;
        Lite.appConf.saveRawValue("TimLogin", false);
        ALSCompat.reportEvent(LogEventCompat.buildCount("user", "logoutTim", null));
    }

    @Override
    public void onUserSigExpired() {
        L.i(TAG, "onUserSigExpired");
        userLogin = false;
        updateTokenLoginAsyn();
    }

    /**
     * Marks the C2C conversation with the sender as read, passing null as the message argument,
     * and does so from the UI thread.
     */
    void setReadMessageImpl(final String from) {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                TIMManager.getInstance().getConversation(TIMConversationType.C2C, from).setReadMessage(null, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        L.ii(TAG, "setReadMessage failed, code: " + i + "|desc: " + s);
                    }

                    @Override
                    public void onSuccess() {
                        L.ii(TAG, StringCompat.string(from, " setReadMessage succ"));
                    }
                });
            }
        });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        L.i(TAG, "onNewMessages");

        // All incoming messages are converted first, and the receive-tips observer gets them on
        // the UI thread only if the list is non-empty.
        final List<UMessage> newMessages = TIMCompat.inIMMessage(list);

        if (getObserveReceiveMessageTips() != null && !newMessages.isEmpty()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getObserveReceiveMessageTips().onEvent(newMessages);
                }
            };
            Lite.task.ui(runnable);
        }

        if (list != null) {
            for (TIMMessage timMessage : list) {

                String from = timMessage.getSender();
                TIMConversation conv = timMessage.getConversation();

                for (int i = 0; i < timMessage.getElementCount(); ++i) {
                    TIMElem elem = timMessage.getElement(i);
                    TIMElemType elemType = elem.getType();
                    L.i(TAG, StringCompat.string("getType>", elemType));
                    // Only custom elements in C2C conversations are handled here; other element
                    // types and conversation types are only logged.
                    if (elemType == TIMElemType.Custom) {
                        if (conv != null && conv.getType() == TIMConversationType.C2C) {
                            byte[] data = ((TIMCustomElem) elem).getData();

                            // The conversation is marked read even when the data is null or no
                            // spare listener is registered.
                            setReadMessageImpl(from);

                            OnSpareListener spareListener = getSpareListener();
                            if (data != null && spareListener != null) {
                                spareListener.onSpareMessage(from, data);
                            }
                        }
                    }
                }
            }
        }
        // Returns false after handling and does the same in onMessagesUpdate.
        return false;
    }

    @Override
    public boolean onMessagesUpdate(List<TIMMessage> list) {
        L.i(TAG, "onMessagesUpdate");
        return false;
    }

    //重连机制


    private boolean errorAutoTask = false;

    /**
     * 重试连接的弹窗
     */
    private TryNetWorkDialog hintDialog;

    /**
     * Creates the retry dialog with the app icon; its confirm action reruns loginConnection, the
     * same path that showed the dialog.
     */
    public TIMChatEngine() {
        TIMManager.getInstance();
        if(hintDialog == null){
            hintDialog = new TryNetWorkDialog(Lite.getContext(),AppConf.appIcon,"链接异常，是否重新链接？", "重试", new TryNetWorkDialog.OnDialogActionListener() {
                @Override
                public void onSure() {
                    loginConnection();
                }
            });
        }
    }
}
