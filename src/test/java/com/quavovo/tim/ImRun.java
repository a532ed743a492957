/*
 * Shared set-up for the chat tests, with no tests of its own. startAppAndServer must run first,
 * because the other helpers read StubServer.get() and its config. It adds accounts A and B, sets
 * agora_login on both in accounts.json, sets closeAgora, launches the app to home, runs the config
 * sync until the key arrives, and then logs out. loginA signs the app in as A. Device is a second
 * Tencent IM client that signs in with a sig from sigFor and records its messages and any forced
 * offline. setSigLife edits keys.json to change the session length.
 */
package com.quavovo.tim;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.kit.ChatClient;
import com.cytetor.quavovo.AppRun;
import com.quavovo.auth.AccountManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.util.string.MD5;
import com.quavovo.stubserver.StubServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.TIMConversationType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Test set-up of chat: the stand-in server with accounts A and B (message server on), the app
 * started to its home screen, and another IM client (a second device) signed in with a user sig
 * the server issued.
 */
public final class ImRun {
    public static final String A = "13800000001";
    public static final String B = "13800000002";

    private ImRun() {
    }

    /** Starts the server holding A and B and the app at home; the data folder. */
    public static File startAppAndServer() throws Exception {
        // The returned folder lets tests restart a server on the same data or edit keys.json.
        File dir = Files.createTempDirectory("stub").toFile();
        StubServer server = StubServer.start(dir);
        server.addAccount(A, "pa");
        server.addAccount(B, "pb");
        File accounts = new File(dir, "accounts.json");
        // Reads the account file the server wrote after addAccount, so the flag is added to both
        // accounts.
        JSONArray list = JSON.parseArray(new String(Files.readAllBytes(accounts.toPath()), StandardCharsets.UTF_8));
        for (Object a : list) {
            ((JSONObject) a).put("agora_login", 1);
        }
        // Rewritten before the app launches and signs in.
        Files.write(accounts.toPath(), list.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The AI lesson's own client (the IM spare listener) is the one used when Agora is closed.
        server.setConfig("closeAgora", "close");
        Lite.appInterface.acceptTermsOfService();
        AppRun.start(AppRun.nextStarted(AppRun.launch().get(), 10000));
        // The remote config sync (as push and the study-device start run it): signing keys and switches.
        ConfigManager.getInstance().startAsyn();
        // The key is read from the server, so the wait matches whatever key the server generated.
        String key = server.getConfig("app.conf.key");
        assertTrue(AppRun.waitFor(10000, () -> key.equals(ApolloCompat.getTokenKey())));
        // Signed out of an account another test may have left signed in (the account state is process-wide).
        logout();
        return dir;
    }

    /** The app's logout: its IM engine signs out too. */
    public static void logout() {
        AccountManager.getInstance().exitAccount(true);
        // The result is not checked: the wait ends when there is no engine or when the engine is
        // offline, and a timeout simply returns.
        AppRun.waitFor(1000, () -> ChatEngineFactory.getInstance() == null || !ChatEngineFactory.getInstance().isOnline());
    }

    /** Sets how long a session of the IM service lasts (0: the default). */
    public static void setSigLife(File dir, long ms) throws Exception {
        // The whole file is read, updated and written back, so its other keys are kept.
        File keys = new File(dir, "keys.json");
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(keys.toPath()), StandardCharsets.UTF_8));
        json.put("tim.sig.life", ms);
        Files.write(keys.toPath(), json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Signs the app in as A and waits until its IM engine is online. */
    public static ChatClient loginA() {
        // Waits up to 30 s, because both the account login and the IM sign-in go through the
        // server.
        AccountManager.getInstance().loginAsync(A, "pa", null, null);
        assertTrue(AppRun.waitFor(30000, () -> ChatEngineFactory.getInstance() != null
                && ChatEngineFactory.getInstance().isOnline()));
        return ChatEngineFactory.getInstance();
    }

    /** A user sig the server issues for the account (as the app's token call gets it). */
    public static String sigFor(String account) throws Exception {
        StubServer server = StubServer.get();
        String user = server.getConfig("app.conf.user");
        // The key field is the MD5 of user, time and the config key joined in that order, e.g.
        // user "u", time "1700" and key "k" hash "u1700k"; a changed server key therefore makes
        // the request fail.
        String time = String.valueOf(System.currentTimeMillis());
        FormBody form = new FormBody.Builder().add("user", user).add("time", time)
                .add("key", MD5.getStringMD5(user + time + server.getConfig("app.conf.key")))
                .add("account", account).build();
        Request request = new Request.Builder().url("http://media-center.service.example/Tencent-Api-getToken")
                .post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string()).getJSONObject("data").getString("token");
        }
    }

    /** Another IM client of the account: what it receives, and whether it was put offline. */
    public static final class Device implements TIMUserStatusListener {
        /**
         * A TIMManager instance of its own, separate from the app's, so the two act as different
         * devices.
         */
        public final TIMManager im = new TIMManager();
        /**
         * Copy-on-write, so the SDK callback can add messages while the test reads the list.
         */
        public final List<TIMMessage> received = new CopyOnWriteArrayList<>();
        public volatile boolean kicked;

        public Device(String account) throws Exception {
            im.init(Lite.getContext(), new TIMSdkConfig(1400190002));
            im.setUserConfig(new TIMUserConfig().setUserStatusListener(this));
            im.addMessageListener(msgs -> received.addAll(msgs));
            // The flag sits in an array for the anonymous callback; onError leaves it false, so
            // the wait below fails.
            final boolean[] in = {false};
            im.login(account, sigFor(account), new TIMCallBack() {
                public void onError(int code, String desc) {
                }

                public void onSuccess() {
                    in[0] = true;
                }
            });
            assertTrue(AppRun.waitFor(10000, () -> in[0]));
        }

        public void send(String peer, TIMElem elem) {
            TIMMessage msg = new TIMMessage();
            msg.addElement(elem);
            final boolean[] sent = {false};
            // A C2C conversation, one-to-one with the peer account.
            im.getConversation(TIMConversationType.C2C, peer).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                public void onError(int code, String desc) {
                }

                public void onSuccess(TIMMessage m) {
                    sent[0] = true;
                }
            });
            // sendMessage is asynchronous; waiting on its callback means the message has gone
            // before send returns.
            assertTrue(AppRun.waitFor(10000, () -> sent[0]));
        }

        /**
         * Set when the server puts this client offline, e.g. when the app signs in as the same
         * account.
         */
        public void onForceOffline() {
            kicked = true;
        }

        public void onUserSigExpired() {
        }
    }
}
