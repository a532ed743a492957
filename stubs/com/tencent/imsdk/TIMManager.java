// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users and their messages kept in-process, delivered on the main looper.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client. Users who log in are kept in a process-wide registry; a C2C message goes to the
 * peer's client when the peer is logged in, and waits for the peer's next login otherwise
 * (online-only messages are dropped then). getInstance() is the app's client; another client in
 * the same process (as a second device would be) is made with the constructor.
 */
public class TIMManager {
    public static final int ERR_NOT_INITIALIZED = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_USER_SIG_INVALID = 70001;

    private static final Object LOCK = new Object();
    /** Logged-in users and their clients. */
    private static final Map<String, TIMManager> ONLINE = new HashMap<>();
    /** Messages waiting for their receiver's login, by receiver. */
    private static final Map<String, List<TIMMessage>> WAITING = new HashMap<>();
    /** Profiles set with TIMFriendshipManager, by user. */
    static final Map<String, Map<String, Object>> PROFILES = new HashMap<>();
    private static TIMManager sInstance;
    private static Handler sMain;

    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<TIMMessageUpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();
    private volatile String loginUser;

    public TIMManager() {
    }

    public static TIMManager getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new TIMManager();
            }
            return sInstance;
        }
    }

    static void post(Runnable r) {
        synchronized (LOCK) {
            if (sMain == null) {
                sMain = new Handler(Looper.getMainLooper());
            }
        }
        sMain.post(r);
    }

    /** Needs an app id above 0. */
    public boolean init(Context context, TIMSdkConfig config) {
        if (config == null || config.getSdkAppId() <= 0) {
            return false;
        }
        sdkConfig = config;
        return true;
    }

    public void unInit() {
        drop();
        sdkConfig = null;
        synchronized (LOCK) {
            conversations.clear();
        }
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config != null ? config : new TIMUserConfig();
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addMessageUpdateListener(TIMMessageUpdateListener listener) {
        if (listener != null && !updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeMessageUpdateListener(TIMMessageUpdateListener listener) {
        updateListeners.remove(listener);
    }

    public String getVersion() {
        return "4.0-standin";
    }

    /** The logged-in user's id, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    /** Logs in when initialised and the user sig is not empty; another client of the user goes offline. */
    public void login(final String identifier, String userSig, final TIMCallBack callback) {
        if (sdkConfig == null) {
            fail(callback, ERR_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        if (identifier == null || identifier.isEmpty()) {
            fail(callback, ERR_INVALID_PARAMETERS, "identifier is empty");
            return;
        }
        if (userSig == null || userSig.isEmpty()) {
            fail(callback, ERR_USER_SIG_INVALID, "user sig is empty");
            return;
        }
        final TIMManager kicked;
        final List<TIMMessage> waiting;
        synchronized (LOCK) {
            if (loginUser != null && !loginUser.equals(identifier)) {
                ONLINE.remove(loginUser);
            }
            kicked = ONLINE.put(identifier, this);
            loginUser = identifier;
            waiting = WAITING.remove(identifier);
        }
        if (kicked != null && kicked != this) {
            kicked.loginUser = null;
            post(() -> {
                TIMUserStatusListener l = kicked.userConfig.getUserStatusListener();
                if (l != null) {
                    l.onForceOffline();
                }
            });
        }
        post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
            TIMConnListener l = userConfig.getConnectionListener();
            if (l != null) {
                l.onConnected();
            }
        });
        if (waiting != null) {
            for (TIMMessage m : waiting) {
                receive(m);
            }
        }
    }

    public void logout(final TIMCallBack callback) {
        if (loginUser == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        drop();
        post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    private void drop() {
        synchronized (LOCK) {
            if (loginUser != null && ONLINE.get(loginUser) == this) {
                ONLINE.remove(loginUser);
            }
            loginUser = null;
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (LOCK) {
            String id = type + "/" + peer;
            TIMConversation c = conversations.get(id);
            if (c == null) {
                c = new TIMConversation(this, type, peer);
                conversations.put(id, c);
            }
            return c;
        }
    }

    static void fail(final TIMCallBack callback, final int code, final String desc) {
        post(() -> {
            if (callback != null) {
                callback.onError(code, desc);
            }
        });
    }

    /** Sends from this client's user to the conversation's peer. */
    void send(TIMConversation conversation, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback,
              boolean keepForOffline) {
        final String from = loginUser;
        if (from == null) {
            failValue(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (msg == null || msg.getElementCount() == 0 || conversation.getType() != TIMConversationType.C2C
                || conversation.getPeer() == null || conversation.getPeer().isEmpty()) {
            failValue(callback, ERR_INVALID_PARAMETERS, "invalid message or conversation");
            return;
        }
        msg.sent(from, System.currentTimeMillis() / 1000L, conversation);
        TIMManager peer;
        synchronized (LOCK) {
            peer = ONLINE.get(conversation.getPeer());
            if (peer == null && keepForOffline) {
                List<TIMMessage> list = WAITING.get(conversation.getPeer());
                if (list == null) {
                    list = new ArrayList<>();
                    WAITING.put(conversation.getPeer(), list);
                }
                list.add(msg);
            }
        }
        if (peer != null) {
            peer.receive(msg);
        }
        post(() -> {
            if (callback != null) {
                callback.onSuccess(msg);
            }
        });
    }

    private static <T> void failValue(final TIMValueCallBack<T> callback, final int code, final String desc) {
        post(() -> {
            if (callback != null) {
                callback.onError(code, desc);
            }
        });
    }

    /** A message for this client's user: into the sender's conversation, then to the listeners. */
    private void receive(TIMMessage sent) {
        TIMConversation conversation = getConversation(TIMConversationType.C2C, sent.getSender());
        conversation.unread();
        final List<TIMMessage> list = new ArrayList<>();
        list.add(sent.received(conversation));
        post(() -> {
            for (TIMMessageListener l : messageListeners) {
                if (l.onNewMessages(list)) {
                    break;
                }
            }
        });
    }
}
