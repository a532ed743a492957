/*
 * Starts, rechecks and stops the messaging clients for the current account. startClient and
 * checkClient run the same sequence: pick the RTM engine, log it in, log in IM, bind push and
 * analytics, and upload logs. Remote config keys closeAgora and closeTim gate RTM and IM.
 * checkClient returns early when the RTM client is already online, and only startClient refreshes
 * phrases. stopClient reverses the bindings and logs out of the server.
 */
package com.cytetor.quavovo.appbuilder;

import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.chat.kit.common.ui.dialog.compat.PhraseCompat;
import com.cytetor.live.IMFactoryCompat;
import com.quavovo.ailive.AICustomClient;
import com.quavovo.ailive.presenter.AiLivePresenter;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.AccountCompat;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.dao.v2.DownLoadTable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.util.sys.NetworkUtil;

import drl.arch.hybrid.api.CacheApi;
import drl.arch.hybrid.cordova.WebSettingsCompat;

public class ClientCompat {
    /**
     * b forces login even when the account is not enabled for the message server; with no account
     * item, nothing happens.
     */
    public static final void startClient(boolean b) {
        L.i("ClientCompat", "startClient+");
        AccountItem account = AccountCompat.getAccountItem();
        if (account != null) {
            DownLoadTable.updateAccount();
            boolean enable = AccountCompat.enableMsgServer(account);
            // A missing config value counts as "open"; any other value turns that client off.
            boolean openAgora = ApolloCompat.readConf("closeAgora", "open").equals("open");
            boolean openTim = ApolloCompat.readConf("closeTim", "open").equals("open");
            L.i("ClientCompat", "openAgora", openAgora);
            L.i("ClientCompat", "openTim", openTim);
            boolean enableLogin = (enable || b);
            // The AI custom engine is installed whenever login is disabled or Agora is closed;
            // otherwise the engine is left as it is.
            if (enableLogin && openAgora) {
                L.i("ClientCompat", "AgoraRtmClient...");
            } else {
                IRtmClient.initEngine(AICustomClient.class);
            }
            IRtmClient.setAiClassLink(AiLivePresenter.class);
            IRtmClient rtmClient = IRtmClient.getInstance();
            L.i("ClientCompat", "enableLogin=", enableLogin);
            // setEnable is applied before loginAsync, so a disabled client still receives the
            // login call with enable set to false.
            if (rtmClient != null && openAgora) {
                rtmClient.setEnable(enableLogin);
                rtmClient.loginAsync();
            }
            // IM logs in only when login is enabled and Tim is open; it is given the RTM instance,
            // which may be null.
            boolean imEnable = enableLogin && openTim;
            if (imEnable) {
                IMFactoryCompat.initFactory(rtmClient);
                IMFactoryCompat.loginAsync();
            }
            if (Push.checkInit()) {
                Push.getInstance().bindAccount(account.getMobile());
            }

            ALSCompat.bindAccount(account.getMobile(), account.getUid());

            Lite.appInterface.uploadLoggerAsync();

            // Refreshes phrases once on first start and then again.
            PhraseCompat.firstUpdateAsyn();
            PhraseCompat.updateAsyn();
        }
    }

    /**
     * Same as startClient without the phrase refresh; b has the same forcing meaning.
     */
    public static final void checkClient(boolean b) {
        L.i("ClientCompat", "checkClient+++ ", b);
        AccountItem account = AccountCompat.getAccountItem();
        if (account != null) {
            DownLoadTable.updateAccount();
            boolean enable = AccountCompat.enableMsgServer(account);
            boolean openAgora = ApolloCompat.readConf("closeAgora", "open").equals("open");
            boolean openTim = ApolloCompat.readConf("closeTim", "open").equals("open");
            L.i("ClientCompat", "openAgora", openAgora);
            L.i("ClientCompat", "openTim", openTim);
            boolean enableLogin = (enable || b);
            if (enableLogin && openAgora) {
                L.i("ClientCompat", "AgoraRtmClient...");
            } else {
                IRtmClient.initEngine(AICustomClient.class);
            }
            IRtmClient.setAiClassLink(AiLivePresenter.class);
            IRtmClient rtmClient = IRtmClient.getInstance();
            L.i("ClientCompat", "enableLogin=", enableLogin);
            if (rtmClient != null && openAgora) {
                // When the RTM client is already online, this return also skips IM login, push and
                // analytics binding, and log upload.
                if(rtmClient.isOnline()){
                  return;
                }
                rtmClient.setEnable(enableLogin);
                rtmClient.loginAsync();
            }
            boolean imEnable = enableLogin && openTim;
            if (imEnable) {
                IMFactoryCompat.initFactory(rtmClient);
                IMFactoryCompat.loginAsync();
            }
            if (Push.checkInit()) {
                Push.getInstance().bindAccount(account.getMobile());
            }

            ALSCompat.bindAccount(account.getMobile(), account.getUid());

            Lite.appInterface.uploadLoggerAsync();
        }
    }

    public static final void stopClient(boolean b) {
        // Saves the checkVersion flag as true before logging out.
        Lite.appConf.saveRawValue("checkVersion", true);
        IRtmClient rtmClient = IRtmClient.getInstance();
        // The server logout is queued only when a network is connected; its cookie clear is
        // repeated synchronously below, so cookies are cleared offline too.
        if (NetworkUtil.isNetworkConnected(Lite.getContext())) {
            Lite.task.queueTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        Lite.api.logout();
                        WebSettingsCompat.clearUserCookie();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (rtmClient != null) {
            rtmClient.logout(b);
        }
        MiPushRegister.unregister(Lite.getContext());
        if (Push.checkInit()) {
            Push.getInstance().unbindAccount();
            Push.getInstance().clearNotifications();
        }
        CacheApi.logout();

        //清除cookies
        WebSettingsCompat.clearUserCookie();
        // Null identifiers unbind analytics from the account.
        ALSCompat.bindAccount(null, null);
    }
}
