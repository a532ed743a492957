// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users sign in to the app's stand-in server (its IM calls, /im/*) with the user sig
// that server issued, and their messages travel through it; listeners are called on the main looper.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The IM client. login() opens a session on the IM service (the server checks the user sig it
 * issued); a session then long-polls the service for its events: messages, "kicked" when the
 * same user signs in elsewhere, and "expired" when the user sig's life is over. getInstance() is the app's client; another client (as a second
 * device would be) is made with the constructor. The service's address is the system property
 * "imsdk.server", by default the app's media host that issues the user sigs.
 */
public class TIMManager {
    public static final int ERR_NETWORK = 6012;
    public static final int ERR_NOT_INITIALIZED = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_USER_SIG_INVALID = 70001;

    private static final Object LOCK = new Object();
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .readTimeout(40, TimeUnit.SECONDS).build();
    private static TIMManager sInstance;
    private static Handler sMain;

    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /**
     * These listeners are kept but never called in this stub; the Tencent SDK calls them when a
     * message changes.
     */
    private final List<TIMMessageUpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();
    /** Calls to the service, in order. */
    private final ExecutorService calls = callThread();
    private volatile String loginUser;
    private volatile String session;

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

    /** One daemon thread for calls to the service. */
    static ExecutorService callThread() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "TIMManager-call");
            t.setDaemon(true);
            return t;
        });
    }

    static void post(Runnable r) {
        synchronized (LOCK) {
            if (sMain == null) {
                sMain = new Handler(Looper.getMainLooper());
            }
        }
        sMain.post(r);
    }

    /** POSTs a form to the IM service; the reply's JSON. */
    static JSONObject call(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                form.add(fields[i], fields[i + 1]);
            }
        }
        String base = System.getProperty("imsdk.server", "http://media-center.service.example");
        Request request = new Request.Builder().url(base + path).post(form.build()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("IM service answered " + response.code());
            }
            return JSON.parseObject(response.body().string());
        }
    }

    /** Needs an app id above 0. */
    public boolean init(Context context, TIMSdkConfig config) {
        // The context is ignored here and only the app id is checked, whereas the Tencent SDK uses
        // the context to set itself up.
        if (config == null || config.getSdkAppId() <= 0) {
            return false;
        }
        sdkConfig = config;
        return true;
    }

    public void unInit() {
        drop(true);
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
        // Always this fixed string in this stub, where the Tencent SDK returns its own version.
        return "4.0-standin";
    }

    /** The logged-in user's id, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    String getSession() {
        return session;
    }

    /** Signs in to the IM service with the user sig it issued; another client of the user goes offline. */
    public void login(final String identifier, final String userSig, final TIMCallBack callback) {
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
        final String appId = String.valueOf(sdkConfig.getSdkAppId());
        calls.execute(() -> {
            JSONObject reply;
            try {
                reply = call("/im/login", "sdkappid", appId, "identifier", identifier, "usersig", userSig);
            } catch (Exception e) {
                fail(callback, ERR_NETWORK, String.valueOf(e));
                return;
            }
            if (reply.getIntValue("code") != 0) {
                fail(callback, reply.getIntValue("code"), reply.getString("desc"));
                return;
            }
            drop(true);
            final String id = reply.getString("session");
            synchronized (LOCK) {
                loginUser = identifier;
                session = id;
            }
            Thread poll = new Thread(() -> poll(id), "TIMManager-poll");
            poll.setDaemon(true);
            poll.start();
            post(() -> {
                if (callback != null) {
                    callback.onSuccess();
                }
                TIMConnListener l = userConfig.getConnectionListener();
                if (l != null) {
                    l.onConnected();
                }
            });
        });
    }

    public void logout(final TIMCallBack callback) {
        if (loginUser == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        drop(true);
        post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    /** Ends this client's session; tells the service too when asked. */
    private void drop(boolean tellService) {
        final String old;
        synchronized (LOCK) {
            old = session;
            session = null;
            loginUser = null;
        }
        if (old != null && tellService) {
            calls.execute(() -> {
                try {
                    call("/im/logout", "session", old);
                } catch (Exception ignore) {
                }
            });
        }
    }

    /** Fetches the session's events until it ends. */
    private void poll(String id) {
        while (id.equals(session)) {
            JSONObject reply;
            try {
                reply = call("/im/poll", "session", id);
            } catch (Exception e) {
                // A failed poll is only retried after a second; this stub never calls the
                // connection listener's onDisconnected, unlike the Tencent SDK, which reports a
                // lost connection to it.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
                continue;
            }
            if (!id.equals(session)) {
                return;
            }
            if (reply.getIntValue("code") != 0) {
                drop(false);
                return;
            }
            JSONArray events = reply.getJSONArray("events");
            for (int i = 0; events != null && i < events.size(); i++) {
                JSONObject event = events.getJSONObject(i);
                if ("kicked".equals(event.getString("type"))) {
                    drop(false);
                    post(() -> {
                        TIMUserStatusListener l = userConfig.getUserStatusListener();
                        if (l != null) {
                            l.onForceOffline();
                        }
                    });
                    return;
                }
                if ("expired".equals(event.getString("type"))) {
                    drop(false);
                    post(() -> {
                        TIMUserStatusListener l = userConfig.getUserStatusListener();
                        if (l != null) {
                            l.onUserSigExpired();
                        }
                    });
                    return;
                }
                receive(event.getJSONObject("msg"));
            }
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

    /** Sends from this client's user to the conversation's peer through the service. */
    void send(final TIMConversation conversation, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback,
              final boolean keepForOffline) {
        final String id = session;
        final String from = loginUser;
        if (id == null) {
            failValue(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        // Only C2C conversations can send in this stub, so group sends fail with
        // ERR_INVALID_PARAMETERS; the Tencent SDK also sends to groups.
        if (msg == null || msg.getElementCount() == 0 || conversation.getType() != TIMConversationType.C2C
                || conversation.getPeer() == null || conversation.getPeer().isEmpty()) {
            failValue(callback, ERR_INVALID_PARAMETERS, "invalid message or conversation");
            return;
        }
        final JSONArray elems = new JSONArray();
        for (int i = 0; i < msg.getElementCount(); i++) {
            elems.add(toJson(msg.getElement(i)));
        }
        calls.execute(() -> {
            JSONObject reply;
            try {
                reply = call("/im/send", "session", id, "peer", conversation.getPeer(),
                        "msgid", msg.getMsgId(), "online", String.valueOf(!keepForOffline),
                        "elems", elems.toJSONString());
            } catch (Exception e) {
                failValue(callback, ERR_NETWORK, String.valueOf(e));
                return;
            }
            if (reply.getIntValue("code") != 0) {
                failValue(callback, reply.getIntValue("code"), reply.getString("desc"));
                return;
            }
            msg.sent(from, reply.getLongValue("time"), conversation);
            post(() -> {
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            });
        });
    }

    private static <T> void failValue(final TIMValueCallBack<T> callback, final int code, final String desc) {
        post(() -> {
            if (callback != null) {
                callback.onError(code, desc);
            }
        });
    }

    private static JSONObject toJson(TIMElem elem) {
        JSONObject o = new JSONObject();
        o.put("type", elem.getType().name());
        if (elem instanceof TIMTextElem) {
            o.put("text", ((TIMTextElem) elem).getText());
        } else if (elem instanceof TIMImageElem) {
            o.put("path", ((TIMImageElem) elem).getPath());
        } else if (elem instanceof TIMCustomElem) {
            byte[] data = ((TIMCustomElem) elem).getData();
            o.put("data", data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP));
            o.put("desc", ((TIMCustomElem) elem).getDesc());
        }
        // Only text, image and custom elements carry their content here; any other element travels
        // as its type name alone, and fromJson rebuilds it as a bare TIMElem of type Invalid,
        // unlike the Tencent SDK, which delivers each kind with its content.
        return o;
    }

    private static TIMElem fromJson(JSONObject o) {
        String type = o.getString("type");
        if ("Text".equals(type)) {
            TIMTextElem e = new TIMTextElem();
            e.setText(o.getString("text"));
            return e;
        } else if ("Image".equals(type)) {
            TIMImageElem e = new TIMImageElem();
            e.setPath(o.getString("path"));
            return e;
        } else if ("Custom".equals(type)) {
            TIMCustomElem e = new TIMCustomElem();
            String data = o.getString("data");
            e.setData(data == null ? null : Base64.decode(data, Base64.NO_WRAP));
            e.setDesc(o.getString("desc"));
            return e;
        }
        return new TIMElem();
    }

    /** A message for this client's user: into the sender's conversation, then to the listeners. */
    private void receive(JSONObject m) {
        TIMConversation conversation = getConversation(TIMConversationType.C2C, m.getString("sender"));
        conversation.unread();
        List<TIMElem> elems = new ArrayList<>();
        JSONArray array = m.getJSONArray("elems");
        for (int i = 0; array != null && i < array.size(); i++) {
            elems.add(fromJson(array.getJSONObject(i)));
        }
        final List<TIMMessage> list = new ArrayList<>();
        list.add(TIMMessage.received(m.getString("id"), m.getString("sender"), m.getLongValue("time"),
                conversation, elems));
        post(() -> {
            for (TIMMessageListener l : messageListeners) {
                if (l.onNewMessages(list)) {
                    break;
                }
            }
        });
    }
}
